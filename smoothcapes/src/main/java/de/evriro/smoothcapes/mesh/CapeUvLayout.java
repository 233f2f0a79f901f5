package de.evriro.smoothcapes.mesh;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * Maps texel-space UVs (vanilla 64x32 layout) onto an arbitrary texture sheet size, so
 * capes in any resolution line up with the mesh.
 *
 * @param sheetWidth texture width in pixels
 * @param sheetHeight texture height in pixels
 */
public record CapeUvLayout(float sheetWidth, float sheetHeight) {
    /** Vanilla cape layout, the fallback for invalid sheet sizes. */
    public static final CapeUvLayout VANILLA = new CapeUvLayout(64f, 32f);

    public CapeUvLayout(float sheetWidth, float sheetHeight) {
        // Written this way so that NaN and infinities are rejected too, not just zero or negative
        // sizes.
        if (sheetWidth <= 0f || sheetHeight <= 0f || !Float.isFinite(sheetWidth) || !Float.isFinite(sheetHeight)) {
            throw new IllegalArgumentException("Invalid sheet size " + sheetWidth + "x" + sheetHeight);
        }
        this.sheetWidth = sheetWidth;
        this.sheetHeight = sheetHeight;
    }

    /**
     * Layout for any valid sheet size; non-positive sizes fall back to the vanilla
     * layout instead of corrupting the UVs with infinities.
     *
     * @param width sheet width in pixels
     * @param height sheet height in pixels
     * @return a safe layout for the given dimensions
     */
    @Contract(pure = true)
    public static @NotNull CapeUvLayout ofSheet(int width, int height) {
        // Int sizes are always finite, so this path never reaches the constructor's exception.
        return width > 0 && height > 0 ? new CapeUvLayout(width, height) : VANILLA;
    }

    /** @return the normalized U of one texel column */
    @Contract(pure = true)
    public float u(float texelU) {
        // Texels are scaled to the sheet's resolution first, so texel 11 maps to 0.171875 on a
        // 64-wide sheet and on a 128-wide one alike.
        return texelU * this.texelScale() / this.sheetWidth;
    }

    /** @return the normalized V of one texel row */
    @Contract(pure = true)
    public float v(float texelV) {
        return texelV * this.texelScale() / this.sheetHeight;
    }

    /** @return sheet pixels per vanilla texel, taken from the width as the layout scales evenly */
    private float texelScale() {
        return this.sheetWidth / VANILLA.sheetWidth;
    }
}
