/* Stand-in for the game's camera. */
package net.minecraft;

public final class class_4184 {
    private class_243 position;

    public void setPosition(class_243 position) {
        this.position = position;
    }

    /** Initialized once placed. */
    public boolean method_19332() {
        return position != null;
    }

    public class_243 method_71156() {
        return position;
    }
}
