/*
 * Shows config problems as toasts through the client's toast renderer, each titled with the config
 * screen's title and carrying a translated message. Save failures appear as soon as
 * reportSaveFailed is called. A broken config is reported later: reportBrokenConfigOnceLoaded
 * registers a listener that runs at the end of every client tick, waits until the loading overlay
 * has gone, and then shows the toast a single time, guarded by a static flag.
 */
package de.evriro.smoothcapes.client.gui;

import lombok.experimental.UtilityClass;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

import org.jetbrains.annotations.NotNull;

/** Surfaces config problems to the player as toasts. */
@UtilityClass
public class ConfigToasts {

    /**
     * The broken-config toast type is built with this duration of 10,000 ms, while SAVE_FAILED
     * uses the no-argument constructor.
     */
    private static final long BROKEN_CONFIG_DISPLAY_MILLIS = 10_000L;

    private static final class_370.class_9037 BROKEN_CONFIG = new class_370.class_9037(BROKEN_CONFIG_DISPLAY_MILLIS);
    private static final class_370.class_9037 SAVE_FAILED = new class_370.class_9037();

    /**
     * Set after the first broken-config toast. The tick listener is never unregistered, so from
     * then on it returns early on every tick. Because the flag is shared, calling
     * reportBrokenConfigOnceLoaded twice still shows only one toast.
     */
    private static boolean brokenConfigReported;

    /** Reports the broken config once the loading overlay has cleared. */
    public static void reportBrokenConfigOnceLoaded() {
        ClientTickEvents.END_CLIENT_TICK.register(ConfigToasts::reportBrokenConfig);
    }

    /** Reports a failed save. */
    public static void reportSaveFailed(@NotNull class_310 client) {
        show(client, SAVE_FAILED, "smoothcapes.command.save_failed");
    }

    private static void reportBrokenConfig(class_310 client) {
        // The toast waits while the overlay is up and is retried on the next tick.
        if (brokenConfigReported || ClientGui.hasOverlay(client)) {
            return;
        }
        brokenConfigReported = true;
        show(client, BROKEN_CONFIG, "smoothcapes.config.broken");
    }

    private static void show(class_310 client, class_370.class_9037 type, String messageKey) {
        // Reuses the config screen's title key, so every toast from this class has the same
        // heading.
        class_2561 title = class_2561.method_43471(SmoothCapesConfigScreen.TITLE_KEY);
        class_370.method_27024(ClientGui.toasts(client), type, title, class_2561.method_43471(messageKey));
    }
}
