package de.evriro.smoothcapes.client.compat;

import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

/**
 * A cloak resolved by LabyMod, detached from LabyMod's API types so the rest of Smooth Capes does not
 * depend on them. {@code delegatedToUs} tells whether LabyMod hands this cloak's rendering to Smooth
 * Capes.
 */
public record LabyCloak(@NotNull class_2960 texture, int textureWidth, int textureHeight,
                        boolean delegatedToUs) {
}
