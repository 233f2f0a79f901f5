/* Stand-in for the game's options list: rows of widgets, made from option instances or given. */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class class_353 {
    private static final int ROW_WIDTH = 310;

    private final List<class_339> widgets = new ArrayList<>();
    private final Map<class_7172<?>, class_339> byOption = new IdentityHashMap<>();

    /** Adds a widget for each option. */
    public void method_20408(class_7172<?>... options) {
        for (class_7172<?> option : options) {
            class_339 widget = option.createButton();
            byOption.put(option, widget);
            widgets.add(widget);
        }
    }

    /** Adds a row of one or two widgets. */
    public void method_20407(class_339 left, class_339 right) {
        widgets.add(left);
        if (right != null) {
            widgets.add(right);
        }
    }

    public int method_25322() {
        return ROW_WIDTH;
    }

    /** The widget made for an option, or null. */
    public class_339 method_31046(class_7172<?> option) {
        return byOption.get(option);
    }

    /** Replaces the rows; the stand-in only ever empties the list. */
    public void method_25314(Collection<?> entries) {
        if (!entries.isEmpty()) {
            throw new UnsupportedOperationException("the stand-in list only replaces its rows with none");
        }
        widgets.clear();
        byOption.clear();
    }

    /** Scroll position; the console shows every row. */
    public void method_44382(double amount) {
    }

    public List<class_339> widgets() {
        return widgets;
    }
}
