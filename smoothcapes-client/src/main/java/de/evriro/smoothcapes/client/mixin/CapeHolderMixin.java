/*
 * Gives every instance of both mixed-in entity classes its own AvatarCape. The cape is created
 * together with the entity and returned unchanged by smoothcapes$getCape. At the end of each
 * method_5773 call, CapeTicker.tick receives the entity and that same cape, so the cape state
 * carries over between ticks.
 */
package de.evriro.smoothcapes.client.mixin;

import de.evriro.smoothcapes.client.cape.AvatarCape;
import de.evriro.smoothcapes.client.cape.CapeHolder;
import de.evriro.smoothcapes.client.cape.CapeTicker;

import net.minecraft.class_11890;
import net.minecraft.class_11903;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Implements {@link CapeHolder} on both mixed-in entity classes and advances their cape
 * simulation at the end of every entity tick.
 */
@Mixin({class_742.class, class_11903.class})
public abstract class CapeHolderMixin implements CapeHolder {

    // Final and per instance, so each entity keeps exactly one cape for its whole lifetime.
    @Unique
    private final AvatarCape smoothcapes$cape = new AvatarCape();

    @Override
    public @NotNull AvatarCape smoothcapes$getCape() {
        return smoothcapes$cape;
    }

    @Inject(method = "method_5773()V", at = @At("TAIL"))
    private void smoothcapes$tickCape(CallbackInfo callback) {
        // Runs at TAIL, after the rest of the tick method. The cast through Object is how the
        // mixin refers to itself as the target type.
        CapeTicker.tick((class_11890) (Object) this, smoothcapes$cape);
    }
}
