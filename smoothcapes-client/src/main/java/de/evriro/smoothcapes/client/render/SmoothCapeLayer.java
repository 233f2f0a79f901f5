/*
 * Adds the cape as a feature layer on player renderers. Each frame it reads CapeRenderData from
 * the state and checks visibility again. It then resolves the texture from the override or the
 * skin's cape slot, and lets other ALLOW_CAPE_RENDER listeners veto through
 * VanillaCapeSuppression. Only then does it push the pose, move to the cape pivot and submit
 * CapeGeometry. The push and pop bracket every transform, so later layers see the pose unchanged.
 */
package de.evriro.smoothcapes.client.render;

import de.evriro.smoothcapes.client.cape.CapeEquipment;
import de.evriro.smoothcapes.physics.PlayerModelGeometry;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11659;
import net.minecraft.class_12079;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_591;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Draws the snapshot {@link CapeExtraction} captured, attached to the body.
 *
 * <p>Skipped when the cape is not visible or the data is unset.
 */
public final class SmoothCapeLayer extends class_3887<class_10055, class_591> {

    /**
     * All four channels are full, so the vertex color leaves the texture untinted.
     */
    private static final int WHITE = 0xffffffff;
    // shifts the cape out over a worn chestplate
    private static final float CHESTPLATE_OFFSET_Y = blocks(PlayerModelGeometry.CHESTPLATE_CAPE_OFFSET.y());
    private static final float CHESTPLATE_OFFSET_Z = blocks(PlayerModelGeometry.CHESTPLATE_CAPE_OFFSET.z());
    private static final float CAPE_PIVOT_Z = blocks(PlayerModelGeometry.CAPE_PIVOT_Z);
    /**
     * Light given to the outline copy in place of the entity's own light.
     */
    private static final int OUTLINE_LIGHT = 15728880;

    private SmoothCapeLayer(class_3883<class_10055, class_591> parent) {
        super(parent);
    }

    public static void register() {
        // The callback runs for every living entity renderer, but only player renderers get the
        // layer. CapeEquipment is bound from the registration context at the same time.
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((entityType, entityRenderer, registrationHelper, context) -> {
            if (entityRenderer instanceof class_1007<?> playerRenderer) {
                CapeEquipment.bind(context.method_64071());
                registrationHelper.register(new SmoothCapeLayer(playerRenderer));
            }
        });
    }

    @Override
    public void method_4199(
        @NotNull class_4587 poseStack,
        @NotNull class_11659 submitNodeCollector,
        int lightCoords,
        @NotNull class_10055 entityRenderState,
        float yRot,
        float xRot
    ) {
        // Missing data covers every case CapeExtraction rejected, including an inactive policy.
        if (!(entityRenderState.getData(CapeRenderData.KEY) instanceof CapeRenderData cape)
            || !CapeVisibility.isVisible(entityRenderState)
        ) {
            return;
        }

        // A non-null override always wins. Otherwise the skin cape texture is used, which is null
        // when the skin has no cape.
        var texture = cape.textureOverride() != null ? cape.textureOverride() : skinCapeTexture(entityRenderState);
        // another mod hiding the vanilla cape hides ours
        if (texture == null || !VanillaCapeSuppression.othersAllowCape(entityRenderState)) {
            return;
        }

        // The pose is pushed before moving to the pivot, and popped again at the end of the
        // method.
        poseStack.method_22903();
        moveToCapePivot(poseStack, entityRenderState);

        // One render type serves both submissions. If its outline optional is empty, no outline
        // copy is drawn.
        var renderType = entityRenderType(texture, cape.translucent());
        submitNodeCollector.method_73483(poseStack, renderType, new CapeGeometry(cape.surface(), cape.uvLayout(), WHITE, lightCoords));
        if (entityRenderState.method_72997()) {
            renderType.method_23289().ifPresent(pipeline -> submitNodeCollector.method_73483(poseStack, pipeline, new CapeGeometry(
                cape.surface(),
                cape.uvLayout(),
                entityRenderState.field_61821,
                OUTLINE_LIGHT
            )));
        }

        poseStack.method_22909();
    }

    private void moveToCapePivot(class_4587 poseStack, class_10055 entityRenderState) {
        // The chestplate shift happens before the body transforms, so it lies along the parent
        // model's axes.
        if (CapeEquipment.hasChestplate(entityRenderState.field_53418)) {
            poseStack.method_46416(0f, CHESTPLATE_OFFSET_Y, CHESTPLATE_OFFSET_Z);
        }

        // The root and body parts are applied in turn. CAPE_PIVOT_Z is added last, in body space,
        // so the pivot follows the body's rotation.
        var bodyModel = method_17165();
        bodyModel.method_63512().method_22703(poseStack);
        bodyModel.field_3391.method_22703(poseStack);
        poseStack.method_46416(0f, 0f, CAPE_PIVOT_Z);
    }

    /// Translucent entity render type for translucent capes, the regular entity one otherwise.
    private static class_1921 entityRenderType(
        class_2960 texture,
        boolean translucent
    ) {
        return translucent
            ? class_1921.method_23580(texture)
            : class_1921.method_23572(texture);
    }

    /**
     * A null result makes the render method return without drawing.
     */
    private static @Nullable class_2960 skinCapeTexture(class_10055 entityRenderState) {
        class_12079.class_12081 cape = entityRenderState.field_53520.comp_1627();
        return cape != null ? cape.comp_3627() : null;
    }

    private static float blocks(double pixels) {
        // The division is done in double and only the result is narrowed to float.
        return (float) (pixels / PlayerModelGeometry.PIXELS_PER_BLOCK);
    }
}
