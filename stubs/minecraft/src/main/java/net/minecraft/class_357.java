/* Stand-in for the game's slider: a knob position in 0..1 moved by the mouse or the arrow keys. */
package net.minecraft;

public abstract class class_357 extends class_339 {
    private static final int WIDTH = 150;

    /** Knob position. */
    protected double field_22753;
    /** Whether the arrow keys move the knob: set while the slider has keyboard focus. */
    private boolean field_41796;

    protected class_357(class_2561 label, double value) {
        super(label);
        this.field_22753 = value;
    }

    /** Moves the knob and applies the value when it changed. */
    private void method_25347(double value) {
        double previous = field_22753;
        field_22753 = Math.clamp(value, 0.0, 1.0);
        if (previous != field_22753) {
            applyValue();
        }
        method_25346();
    }

    /** Updates the message from the value. */
    protected abstract void method_25346();

    protected abstract void applyValue();

    public double position() {
        return field_22753;
    }

    @Override
    public void setFocused(boolean focused) {
        field_41796 = focused;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        if (field_41796 && (event.method_74232() || event.method_74233())) {
            method_25347(field_22753 + (event.method_74232() ? -1.0 : 1.0) / (WIDTH - 8));
            return true;
        }
        return false;
    }

    @Override
    public void mouseClicked(double position) {
        method_25347(position);
    }

    @Override
    public void mouseDragged(double position) {
        method_25347(position);
    }

    @Override
    public void method_25357(class_11909 event) {
    }
}
