/* Stand-in for the game's equipment asset manager. */
package net.minecraft;

import java.util.List;
import java.util.Map;

public final class class_10201 {
    private final Map<class_2960, class_10186> assets;

    public class_10201(Map<class_2960, class_10186> assets) {
        this.assets = assets;
    }

    /** The client info of an asset; one without an entry has no layers. */
    public class_10186 method_64087(class_2960 asset) {
        return assets.getOrDefault(asset, new class_10186(Map.of()));
    }

    /** The game's assets that matter here: a chestplate and the elytra. */
    public static class_10201 standard() {
        return new class_10201(Map.of(
                class_2960.method_60655("minecraft", "iron"), new class_10186(Map.of(class_10186.class_10190.field_54125, List.of(class_2960.method_60655("minecraft", "iron")))),
                class_2960.method_60655("minecraft", "elytra"), new class_10186(Map.of(class_10186.class_10190.field_54127, List.of(class_2960.method_60655("minecraft", "elytra"))))));
    }
}
