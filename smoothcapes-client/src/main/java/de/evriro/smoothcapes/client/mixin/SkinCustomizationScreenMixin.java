package de.evriro.smoothcapes.client.mixin;

import de.evriro.smoothcapes.client.gui.SmoothCapesConfigScreen;

import java.util.Objects;

import net.minecraft.class_2561;
import net.minecraft.class_315;
import net.minecraft.class_437;
import net.minecraft.class_440;
import net.minecraft.class_4667;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a "SmoothCapes..." button to the skin customization screen's options list.
 *
 * <p>{@code require = 0} keeps the game starting if the injection point is missing; the
 * settings key still opens the screen.
 */
@Mixin(class_440.class)
public abstract class SkinCustomizationScreenMixin extends class_4667 {

    /**
     * Only there so the class can extend class_4667; a mixin class is never instantiated.
     */
    private SkinCustomizationScreenMixin(class_437 lastScreen, class_315 options, class_2561 title) {
        super(lastScreen, options, title);
    }

    /**
     * At TAIL, after the screen's own options exist, so the button is appended to the filled list.
     */
    @Inject(method = "method_60325()V", at = @At("TAIL"), require = 0)
    private void smoothcapes$addSettingsButton(CallbackInfo callback) {
        // This screen is the back target of the opened config screen.
        SmoothCapesConfigScreen.addOpenButtonRow(Objects.requireNonNull(field_51824), this);
    }
}
