/*
 * Holds what one avatar's cape needs for drawing: the copied surface, an optional texture, a UV
 * layout and a translucency flag. CapeExtraction stores it on the render state under KEY.
 * SmoothCapeLayer and VanillaCapeSuppression read it back, and a null value means the managed cape
 * is off for that avatar.
 */
package de.evriro.smoothcapes.client.render;

import de.evriro.smoothcapes.client.compat.LabyCloak;
import de.evriro.smoothcapes.mesh.CapeSurface;
import de.evriro.smoothcapes.mesh.CapeUvLayout;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @param textureOverride When non-null the cape draws on this texture with {@link CapeRenderData#uvLayout}. Otherwise it uses the skin's cape texture.
 */
public record CapeRenderData(
    @NotNull CapeSurface surface,
    @Nullable class_2960 textureOverride,
    @NotNull CapeUvLayout uvLayout,
    boolean translucent
) {

    /**
     * The same key instance must be used for setting and reading the data, or the layer would find
     * nothing.
     */
    public static final RenderStateDataKey<CapeRenderData> KEY =
        RenderStateDataKey.create(() -> "smoothcapes:cape");

    static CapeRenderData skinCape(@NotNull CapeSurface surface) {
        // A skin cape has no override, so the layer falls back to the skin's cape texture with the
        // vanilla layout and draws it opaque.
        return new CapeRenderData(surface, null, CapeUvLayout.VANILLA, false);
    }

    static CapeRenderData labyModCloak(@NotNull CapeSurface surface, @NotNull LabyCloak cloak) {
        // The layout is sized to the cloak's own sheet. Translucent is set so the layer picks the
        // translucent render type.
        return new CapeRenderData(surface, cloak.texture(), CapeUvLayout.ofSheet(cloak.textureWidth(), cloak.textureHeight()), true);
    }
}
