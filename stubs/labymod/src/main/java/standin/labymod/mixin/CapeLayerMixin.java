/* Stand-in LabyMod: the game's cape layer skips a skin cape that LabyMod hides in favour of its cloak. */
package standin.labymod.mixin;

import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_972;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.labymod.LabyModStandIn;

@Mixin(class_972.class)
public abstract class CapeLayerMixin {
    @Inject(method = "method_4199(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10055;FF)V", at = @At("HEAD"), cancellable = true)
    private void labymod$hideSkinCape(class_4587 poseStack, class_11659 collector, int light, class_10055 state, float yRot, float xRot, CallbackInfo callback) {
        if (state.getData(LabyModStandIn.HIDES_SKIN_CAPE) != null) {
            callback.cancel();
        }
    }
}
