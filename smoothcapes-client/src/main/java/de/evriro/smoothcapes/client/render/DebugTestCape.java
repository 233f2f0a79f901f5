/*
 * When the debug test cape config flag is on, CapeExtraction calls applyTo before capturing.
 * Avatars with no cape and no wings then get the bundled texture in their skin's cape slot, which
 * the ordinary skin-cape path picks up.
 */
package de.evriro.smoothcapes.client.render;

import de.evriro.smoothcapes.client.cape.CapeEquipment;

import lombok.experimental.UtilityClass;

import net.minecraft.class_10055;
import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_8685;

import org.jetbrains.annotations.NotNull;

/**
 * Gives avatars without a cape or wings the bundled test cape texture.
 */
@UtilityClass
class DebugTestCape {

    private static final class_12079.class_12081 TEXTURE =
        new class_12079.class_10726(class_2960.method_60655("smoothcapes", "test_cape"));

    void applyTo(@NotNull class_10055 entity) {
        class_8685 skin = entity.field_53520;
        // Existing capes and wings are left untouched, so the test texture only fills an empty
        // slot.
        if (skin.comp_1627() != null || CapeEquipment.hasWings(entity.field_53418)) {
            return;
        }

        // The skin record is rebuilt rather than changed: the cape slot gets TEXTURE and the other
        // four components are passed through.
        entity.field_53520 = new class_8685(
            skin.comp_1626(),
            TEXTURE,
            skin.comp_1628(),
            skin.comp_1629(),
            skin.comp_1630()
        );
    }
}
