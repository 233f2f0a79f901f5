/* Stand-in for the game's render type: a name and a texture. */
package net.minecraft;

import java.util.Optional;

public record class_1921(String name, class_2960 texture) {
    /** Translucent entity. */
    public static class_1921 method_23580(class_2960 texture) {
        return new class_1921("entity_translucent", texture);
    }

    /** Solid entity. */
    public static class_1921 method_23572(class_2960 texture) {
        return new class_1921("entity_solid", texture);
    }

    /** The outline variant. */
    public Optional<class_1921> method_23289() {
        return Optional.of(new class_1921("outline", texture));
    }
}
