/* Stand-in for the game's header and footer layout. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_8132 {
    private final List<class_8667> footer = new ArrayList<>();

    /** Adds a row to the footer. */
    public class_8667 method_48996(class_8667 row) {
        footer.add(row);
        return row;
    }

    void clear() {
        footer.clear();
    }

    List<class_339> widgets() {
        return footer.stream().flatMap(row -> row.children().stream()).toList();
    }
}
