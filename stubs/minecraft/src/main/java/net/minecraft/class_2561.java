/* Stand-in for the game's text component: a literal, or a translation key with arguments. */
package net.minecraft;

import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public final class class_2561 {
    /** The translations the client loaded from the lang files on the class path. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String literal;
    private final String key;
    private final Object[] args;

    private class_2561(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** Translatable with arguments. */
    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(null, key, args.clone());
    }

    /** Translatable. */
    public static class_2561 method_43471(String key) {
        return new class_2561(null, key, new Object[0]);
    }

    /** Literal. */
    public static class_2561 method_43470(String text) {
        return new class_2561(text, null, null);
    }

    /** The text as shown: translated, with the arguments filled in; an unknown key shows as itself. */
    public String getString() {
        if (literal != null) {
            return literal;
        }
        String pattern = LANGUAGE.getOrDefault(key, key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof class_2561 component ? component.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(pattern, shown);
        } catch (IllegalFormatException malformed) {
            return pattern;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
