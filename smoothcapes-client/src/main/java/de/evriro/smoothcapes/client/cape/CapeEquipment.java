package de.evriro.smoothcapes.client.cape;

import lombok.experimental.UtilityClass;

import net.minecraft.class_10186;
import net.minecraft.class_10201;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_9334;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chestplate inspection for armor-dependent poses, backed by the client's equipment
 * asset manager: resolves the equipment asset and checks whether it has a layer of the
 * given type, rather than enumerating armor items.
 */
@UtilityClass
public class CapeEquipment {
    /**
     * Resolves equippable assets; null until bound, in which case only chestplate
     * layers are assumed.
     */
    private static volatile @Nullable class_10201 assets;

    /**
     * Binds the equipment asset manager used to resolve equippable assets.
     */
    public static void bind(@NotNull class_10201 equipmentAssets) {
        // The field is volatile, so a binding made on one thread is visible to readers on another.
        CapeEquipment.assets = equipmentAssets;
    }

    /** Whether {@code chest} renders a chestplate for its wearer. */
    public static boolean hasChestplate(@NotNull class_1799 chest) {
        return CapeEquipment.hasLayer(chest, class_10186.class_10190.field_54125);
    }

    /** Whether {@code chest} renders elytra wings for its wearer. */
    public static boolean hasWings(@NotNull class_1799 chest) {
        return CapeEquipment.hasLayer(chest, class_10186.class_10190.field_54127);
    }

    private static boolean hasLayer(class_1799 chest, class_10186.class_10190 layerType) {
        var equippable = chest.method_58694(class_9334.field_54196);
        // Only chest-slot equippables with an asset id can have layers; anything else has neither
        // chestplate nor wings.
        if (equippable == null
                || equippable.comp_3174() != class_1304.field_6174
                || equippable.comp_3176().isEmpty()) return false;

        // Read once into a local, so the null check and the lookup use the same binding even if
        // bind() runs concurrently.
        var assets = CapeEquipment.assets;
        if (assets == null) {
            // Assets not bound: treat any chest equippable as a chestplate.
            return layerType == class_10186.class_10190.field_54125;
        }

        // The layer counts as present when the asset has at least one entry of that type.
        return !assets.method_64087(equippable.comp_3176().get())
                .method_63996(layerType)
                .isEmpty();
    }
}
