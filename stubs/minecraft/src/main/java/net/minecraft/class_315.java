/* Stand-in for the game's options: the key mappings and the option value labels. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_315 {
    public static final List<class_304> KEY_MAPPINGS = new ArrayList<>();

    /** "Caption: value" for a whole number. */
    public static class_2561 method_41782(class_2561 caption, int value) {
        return method_41783(caption, class_2561.method_43470(Integer.toString(value)));
    }

    /** "Caption: value". */
    public static class_2561 method_41783(class_2561 caption, class_2561 value) {
        return class_2561.method_43469("options.generic_value", caption, value);
    }
}
