/* Stand-in for the game's option instance: a caption, a value and the widget that edits it. */
package net.minecraft;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public final class class_7172<T> {
    private final class_2561 caption;
    private final CaptionBasedToString<T> toString;
    private final ValueSet<T> values;
    private final Consumer<T> onValueUpdate;
    private T value;

    public class_7172(String captionKey, class_7277<T> tooltip, CaptionBasedToString<T> toString, ValueSet<T> values,
                      T initial, Consumer<T> onValueUpdate) {
        this.caption = class_2561.method_43471(captionKey);
        this.toString = toString;
        this.values = values;
        this.value = initial;
        this.onValueUpdate = onValueUpdate;
    }

    /** An on/off option. */
    public static class_7172<Boolean> method_41750(String captionKey, class_7277<Boolean> tooltip, boolean initial, Consumer<Boolean> onValueUpdate) {
        return new class_7172<>(captionKey, tooltip, (caption, on) -> class_315.method_41783(caption, class_5244.method_36134(on)),
                null, initial, onValueUpdate);
    }

    /** The same tooltip for every value. */
    public static <T> class_7277<T> method_42717(class_2561 tooltip) {
        return value -> class_7919.method_47407(tooltip);
    }

    public T get() {
        return value;
    }

    public void set(T newValue) {
        if (!Objects.equals(value, newValue)) {
            value = newValue;
            onValueUpdate.accept(newValue);
        }
    }

    private class_2561 describe() {
        return toString.toString(caption, value);
    }

    /** The widget that edits this option: a toggle button, or a slider over the value set. */
    @SuppressWarnings("unchecked")
    public class_339 createButton() {
        if (values == null) {
            return new class_339(caption) {
                {
                    message = describe();
                }

                @Override
                public void mouseClicked(double position) {
                    set((T) (Boolean) !(Boolean) value);
                    message = describe();
                }
            };
        }
        return new class_357(caption, values.toSliderValue(value)) {
            {
                method_25346();
            }

            @Override
            protected void method_25346() {
                message = describe();
            }

            @Override
            protected void applyValue() {
                set(values.fromSliderValue(field_22753));
            }
        };
    }

    /** Tooltip supplier. */
    @FunctionalInterface
    public interface class_7277<T> {
        class_7919 apply(T value);
    }

    /** The message from the caption and the value. */
    @FunctionalInterface
    public interface CaptionBasedToString<T> {
        class_2561 toString(class_2561 caption, T value);
    }

    /** Values a slider runs over: the knob position of a value, and the value at a position. */
    public interface ValueSet<T> {
        double toSliderValue(T value);

        T fromSliderValue(double position);
    }

    /** Whole numbers from min to max, each owning an equal span of the track. */
    public record class_7174(int min, int max) implements ValueSet<Integer> {
        @Override
        public double toSliderValue(Integer value) {
            return (value - min) / (double) (max - min);
        }

        @Override
        public Integer fromSliderValue(double position) {
            return min + Math.min((int) Math.floor(position * (max - min + 1)), max - min);
        }

        /** The same steps mapped onto other values. */
        public <R> ValueSet<R> method_42414(IntFunction<R> to, ToIntFunction<R> from) {
            return new ValueSet<>() {
                @Override
                public double toSliderValue(R value) {
                    return class_7174.this.toSliderValue(from.applyAsInt(value));
                }

                @Override
                public R fromSliderValue(double position) {
                    return to.apply(class_7174.this.fromSliderValue(position));
                }
            };
        }
    }
}
