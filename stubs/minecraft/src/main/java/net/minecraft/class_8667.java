/* Stand-in for the game's linear layout. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_8667 {
    private final List<class_339> children = new ArrayList<>();

    /** Horizontal. */
    public static class_8667 method_52742() {
        return new class_8667();
    }

    /** Spacing; the console does not lay widgets out. */
    public class_8667 method_52735(int spacing) {
        return this;
    }

    public <T extends class_339> T method_52736(T child) {
        children.add(child);
        return child;
    }

    public List<class_339> children() {
        return children;
    }
}
