package de.evriro.smoothcapes.client.render;

import de.evriro.smoothcapes.client.cape.CapeEquipment;

import lombok.experimental.UtilityClass;

import net.minecraft.class_10055;

import org.jetbrains.annotations.NotNull;

///
/// Whether the managed cape shows on an avatar this frame.
///
/// @see SmoothCapeLayer
///
@UtilityClass
class CapeVisibility {

    boolean isVisible(@NotNull class_10055 entity) {
        // Checked at extraction and again in the layer, so wings hide the cape at either stage.
        return !entity.field_53333 && entity.field_53532 && !CapeEquipment.hasWings(entity.field_53418);
    }
}
