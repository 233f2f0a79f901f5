package de.evriro.smoothcapes.client.mixin;

import de.evriro.smoothcapes.client.render.CapeExtraction;

import net.minecraft.class_1007;
import net.minecraft.class_10055;
import net.minecraft.class_11890;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs {@link CapeExtraction} while the avatar renderer extracts an avatar's render state.
 */
@Mixin(class_1007.class)
public abstract class AvatarRendererMixin {

    // At TAIL, so the cape sees the render state the renderer has filled in.
    @Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V", at = @At("TAIL"))
    private void smoothcapes$extractCape(class_11890 avatar, class_10055 state, float partialTicks, CallbackInfo callback) {
        CapeExtraction.extract(avatar, state, partialTicks);
    }
}
