/*
 * Defines the settings key binding in its own "smoothcapes:main" category. register must be called
 * once to add both the binding and an end-of-tick listener. On each tick the listener checks
 * whether the key fired and, if so, opens the config screen over whatever screen is current.
 */
package de.evriro.smoothcapes.client.gui;

import lombok.experimental.UtilityClass;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/** The shortcut that opens the settings screen; unbound by default. */
@UtilityClass
public class SettingsKey {

    public static final class_304.class_11900 CATEGORY =
            class_304.class_11900.method_74698(class_2960.method_60655("smoothcapes", "main"));

    public static final class_304 OPEN_SETTINGS =
            new class_304("key.smoothcapes.open_settings", class_3675.field_16237.method_1444(), CATEGORY);

    /** Registers the key binding and the listener that opens the settings screen. */
    public static void register() {
        KeyBindingHelper.registerKeyBinding(OPEN_SETTINGS);
        ClientTickEvents.END_CLIENT_TICK.register(SettingsKey::onTick);
    }

    private static void onTick(class_310 client) {
        boolean pressed = false;
        // method_1436 is called until it returns false, so several true results within one tick
        // collapse into a single opening of the screen.
        while (OPEN_SETTINGS.method_1436()) {
            pressed = true;
        }
        if (pressed && !OPEN_SETTINGS.method_1415()) {
            // The current screen, which may be null, becomes the parent that the config screen
            // returns to.
            SmoothCapesConfigScreen.open(ClientGui.screen(client));
        }
    }
}
