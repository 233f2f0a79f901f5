package de.evriro.smoothcapes.client.mixin;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRenderEvents;
import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_972;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives other mods a way to turn a player's cape off entirely: listeners of Fabric's
 * {@code ALLOW_CAPE_RENDER} event can cancel the cape layer before it renders anything.
 */
@Mixin(class_972.class)
public abstract class CapeLayerMixin {

    /**
     * At HEAD and cancellable, so a veto stops the layer before it draws anything. The other
     * parameters only match the signature.
     */
    @Inject(
            method = "method_4177(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10055;FF)V",
            at = @At("HEAD"),
            cancellable = true)
    private void smoothcapes$honourCapeVeto(
            class_4587 poseStack, class_11659 submitNodeCollector, int lightCoords, class_10055 state,
            float yRot, float xRot, CallbackInfo callback) {
        // If any listener returns false, the cape is skipped for this render state.
        if (!LivingEntityFeatureRenderEvents.ALLOW_CAPE_RENDER.invoker().allowCapeRender(state)) {
            callback.cancel();
        }
    }
}
