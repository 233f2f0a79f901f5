/* Stand-in for the game's input constants. */
package net.minecraft;

public final class class_3675 {
    /** No key. */
    public static final class_306 field_16237 = new class_306(-1);

    private class_3675() {
    }

    /** A key. */
    public record class_306(int value) {
        public int method_1444() {
            return value;
        }
    }
}
