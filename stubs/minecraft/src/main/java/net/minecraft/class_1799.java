/* Stand-in for the game's item stack: a name and its data components. */
package net.minecraft;

import java.util.Map;

public final class class_1799 {
    public static final class_1799 EMPTY = new class_1799("air", Map.of());

    private final String name;
    private final Map<class_9331<?>, Object> components;

    public class_1799(String name, Map<class_9331<?>, Object> components) {
        this.name = name;
        this.components = Map.copyOf(components);
    }

    /** A chest item whose equipment asset is {@code asset}. */
    public static class_1799 equippable(String name, class_2960 asset) {
        return new class_1799(name, Map.of(class_9334.field_54196, new class_10192(class_1304.field_6174, java.util.Optional.of(asset))));
    }

    /** The component's value, or null. */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) {
        return (T) components.get(type);
    }

    @Override
    public String toString() {
        return name;
    }
}
