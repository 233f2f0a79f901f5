package de.evriro.smoothcapes.client.gui;

import lombok.experimental.UtilityClass;

import net.minecraft.class_310;
import net.minecraft.class_374;
import net.minecraft.class_437;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Thin access layer over the few parts of the client that the config UI touches: the current
 * screen, the loading overlay and the toast renderer.
 */
@UtilityClass
public class ClientGui {

    /**
     * Null while no screen is open; the slider mixin and the settings key both rely on that.
     */
    public static @Nullable class_437 screen(@NotNull class_310 client) {
        return client.field_1755;
    }

    public static void setScreen(@NotNull class_310 client, @Nullable class_437 screen) {
        client.method_1507(screen);
    }

    /**
     * True while the loading overlay is up, so the broken-config toast keeps waiting.
     */
    static boolean hasOverlay(@NotNull class_310 client) {
        return client.method_18506() != null;
    }

    static @NotNull class_374 toasts(@NotNull class_310 client) {
        return client.method_1566();
    }
}
