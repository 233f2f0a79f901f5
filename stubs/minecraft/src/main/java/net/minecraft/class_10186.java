/* Stand-in for the game's equipment client info: the layers an equipment asset draws. */
package net.minecraft;

import java.util.List;
import java.util.Map;

public record class_10186(Map<class_10190, List<class_2960>> layers) {
    /** The layers of one type. */
    public List<class_2960> method_63996(class_10190 type) {
        return layers.getOrDefault(type, List.of());
    }

    /** Layer types. */
    public enum class_10190 {
        /** Humanoid body armor. */
        field_54125,
        /** Wings. */
        field_54127
    }
}
