/* Stand-in for Fabric API's key binding registration: adds the mapping to the game's options. */
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.class_315;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 mapping) {
        class_315.KEY_MAPPINGS.add(mapping);
        return mapping;
    }
}
