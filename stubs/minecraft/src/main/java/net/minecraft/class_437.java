/* Stand-in for the game's screen. */
package net.minecraft;

import java.util.List;

public class class_437 {
    private final class_2561 title;
    protected class_310 field_22787;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public final void init(class_310 client) {
        this.field_22787 = client;
        method_25426();
    }

    /** Builds the widgets. */
    protected void method_25426() {
    }

    /** Close. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** Called when the screen is replaced or closed. */
    public void method_25432() {
    }

    /** Clears the focus; the console keeps none between lines. */
    protected void method_48267() {
    }

    /** Lays the widgets out again; the console does not lay them out. */
    protected void method_56131() {
    }

    public class_2561 getTitle() {
        return title;
    }

    public List<class_339> widgets() {
        return List.of();
    }
}
