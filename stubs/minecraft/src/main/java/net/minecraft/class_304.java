/* Stand-in for the game's key mapping: its bound key and the presses not yet consumed. */
package net.minecraft;

public class class_304 {
    private final String name;
    private int key;
    private int clicks;

    public class_304(String name, int key, class_11900 category) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setKey(int key) {
        this.key = key;
    }

    /** A press of a key: counts as a click when this mapping is bound to it. */
    public void press(int pressed) {
        if (pressed == key && key != class_3675.field_16237.method_1444()) {
            clicks++;
        }
    }

    /** Consumes one click. */
    public boolean method_1436() {
        if (clicks == 0) {
            return false;
        }
        clicks--;
        return true;
    }

    /** Unbound. */
    public boolean method_1415() {
        return key == class_3675.field_16237.method_1444();
    }

    /** A key mapping category. */
    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
