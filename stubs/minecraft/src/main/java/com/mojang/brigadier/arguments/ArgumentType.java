/* Stand-in for Brigadier's argument type: parses one word. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;

    /** Rejects a number outside {@code min..max}. */
    static <N extends Comparable<N>> N inRange(N value, N min, N max) throws CommandSyntaxException {
        if (value.compareTo(min) < 0) {
            throw new CommandSyntaxException(value + " is below the minimum " + min);
        }
        if (value.compareTo(max) > 0) {
            throw new CommandSyntaxException(value + " is above the maximum " + max);
        }
        return value;
    }
}
