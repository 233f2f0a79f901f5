/* Stand-in LabyMod: decides, while an avatar is extracted, whether LabyMod draws its cloak itself. */
package standin.labymod.mixin;

import net.minecraft.class_1007;
import net.minecraft.class_10055;
import net.minecraft.class_11890;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.labymod.LabyModStandIn;

@Mixin(class_1007.class)
public abstract class AvatarRendererMixin {
    @Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V", at = @At("TAIL"))
    private void labymod$extractCloak(class_11890 avatar, class_10055 state, float partialTick, CallbackInfo callback) {
        LabyModStandIn.extract(avatar, state);
    }
}
