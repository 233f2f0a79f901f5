/* Stand-in for the game's math helpers (Mth). */
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    /** Clamp. */
    public static float method_15363(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    /** Wraps degrees into -180..180. */
    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }
}
