/* Stand-in for the game's key event. */
package net.minecraft;

public record class_11908(int key) {
    public static final int LEFT = 263;
    public static final int RIGHT = 262;

    /** Left arrow. */
    public boolean method_74232() {
        return key == LEFT;
    }

    /** Right arrow. */
    public boolean method_74233() {
        return key == RIGHT;
    }
}
