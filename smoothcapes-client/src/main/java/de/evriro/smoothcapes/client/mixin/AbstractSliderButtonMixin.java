package de.evriro.smoothcapes.client.mixin;

import de.evriro.smoothcapes.client.gui.ClientGui;
import de.evriro.smoothcapes.client.gui.SmoothCapesConfigScreen;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_357;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes the config screen's sliders step through their values one at a time with the Left and
 * Right keys, and snaps the knob onto the value that is set once a drag ends.
 *
 * <p>Sliders of other screens fall through to vanilla behaviour.
 */
@Mixin(class_357.class)
public abstract class AbstractSliderButtonMixin {

    @Shadow
    private boolean field_41796;

    @Shadow
    protected double field_22753;

    @Shadow
    private void method_25347(double newValue) {
    }

    @Shadow
    protected abstract void method_25346();

    /** Steps to the neighbouring value for Left and Right. */
    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void smoothcapes$selectNeighbourValue(class_11908 event, CallbackInfoReturnable<Boolean> callback) {
        Integer highestIndex = smoothcapes$highestValueIndex();
        boolean left = event.method_74232();
        // Only handles this screen's sliders, only while field_41796 is set and only for Left or
        // Right; everything else keeps vanilla handling.
        if (highestIndex == null || !field_41796 || !(left || event.method_74233())) {
            return;
        }
        // Clamped so Left at index 0 and Right at the top stay put; e.g. with highest index 40,
        // index 40 + 1 stays 40.
        int index = Math.clamp(smoothcapes$valueIndex(highestIndex) + (left ? -1 : 1), 0, highestIndex);
        method_25347(smoothcapes$sliderPosition(index, highestIndex));
        // Reports the key as handled and cancels the vanilla method.
        callback.setReturnValue(true);
    }

    /** Snaps the knob to the value that is actually set once the slide ends. */
    @Inject(method = "method_25357", at = @At("TAIL"))
    private void smoothcapes$snapToValue(class_11909 event, CallbackInfo callback) {
        Integer highestIndex = smoothcapes$highestValueIndex();
        if (highestIndex != null) {
            // Puts the knob on the position that stands for the value that is set.
            field_22753 = smoothcapes$sliderPosition(smoothcapes$valueIndex(highestIndex), highestIndex);
            method_25346();
        }
    }

    /** The index of the value that is set, counting a position at the very end as the top index. */
    @Unique
    private int smoothcapes$valueIndex(int highestIndex) {
        // Splits the track into highestIndex + 1 equal spans; e.g. with highest 4, position 0.5
        // gives floor(2.5) = 2, and 1.0 gives 5, capped to 4.
        return Math.min((int) Math.floor(field_22753 * (highestIndex + 1)), highestIndex);
    }

    /**
     * The slider position for {@code index}: the ends of the track for the first and last index,
     * the middle of the index's span otherwise.
     */
    @Unique
    private static double smoothcapes$sliderPosition(int index, int highestIndex) {
        if (index == 0) {
            return 0.0;
        }
        // E.g. with highest 4, index 2 gives 2.5 / 5 = 0.5. Positions 0.0 and 1.0 map back to
        // indices 0 and 4.
        return index == highestIndex ? 1.0 : (index + 0.5) / (highestIndex + 1);
    }

    /** The highest value index if this slider belongs to the open config screen, otherwise {@code null}. */
    @Unique
    @Nullable
    private Integer smoothcapes$highestValueIndex() {
        // Checked on each call, so the slider falls back to vanilla as soon as another screen is
        // open.
        return ClientGui.screen(class_310.method_1551()) instanceof SmoothCapesConfigScreen screen
                ? screen.highestValueIndex((class_339) (Object) this)
                : null;
    }
}
