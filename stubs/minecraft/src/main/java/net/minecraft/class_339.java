/* Stand-in for the game's widget: a label, a message, whether it is active, and mouse and key input. */
package net.minecraft;

public abstract class class_339 {
    /** Active. */
    public boolean field_22763 = true;
    private final class_2561 label;
    protected class_2561 message;

    protected class_339(class_2561 label) {
        this.label = label;
        this.message = label;
    }

    public class_2561 label() {
        return label;
    }

    public class_2561 message() {
        return message;
    }

    public void setFocused(boolean focused) {
    }

    /** A click at {@code position} (0..1) along the widget. */
    public abstract void mouseClicked(double position);

    public void mouseDragged(double position) {
    }

    /** Mouse released. */
    public void method_25357(class_11909 event) {
    }

    /** Key pressed; true when handled. */
    public boolean method_25404(class_11908 event) {
        return false;
    }
}
