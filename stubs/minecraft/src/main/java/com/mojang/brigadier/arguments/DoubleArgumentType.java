/* Stand-in for Brigadier's bounded double argument. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;
    private final double max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        double value;
        try {
            // Unlike Brigadier's reader, which takes only digits, dots and minus signs, this also
            // accepts forms such as 1e3 or 2d.
            value = Double.parseDouble(word);
        } catch (NumberFormatException notANumber) {
            throw new CommandSyntaxException("Expected a number, found '" + word + "'");
        }
        if (Double.isNaN(value)) {
            throw new CommandSyntaxException("Expected a number, found '" + word + "'");
        }
        return ArgumentType.inRange(value, min, max);
    }
}
