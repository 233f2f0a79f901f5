package de.evriro.smoothcapes.client.render;

import lombok.experimental.UtilityClass;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRenderEvents;
import net.minecraft.class_10055;

import org.jetbrains.annotations.NotNull;

/**
 * Hides the vanilla cape layer while our cape holds data, and lets our layer ask whether other
 * listeners would hide the cape.
 */
@UtilityClass
public class VanillaCapeSuppression {

    /**
     * Set by {@link #othersAllowCape} while it asks, so our own listener answers yes.
     */
    private boolean querying;

    /**
     * Our listener vetoes the vanilla cape whenever our data is set, so the two capes never draw
     * together.
     */
    public void register() {
        LivingEntityFeatureRenderEvents.ALLOW_CAPE_RENDER.register(state ->
            querying || state.getData(CapeRenderData.KEY) == null
        );
    }

    /**
     * Asks all listeners with ours forced to yes, so false means another listener hides the cape.
     */
    boolean othersAllowCape(@NotNull class_10055 state) {
        querying = true;
        try {
            return LivingEntityFeatureRenderEvents.ALLOW_CAPE_RENDER.invoker().allowCapeRender(state);
        } finally {
            // Reset in finally so a throwing listener cannot leave our veto switched off.
            querying = false;
        }
    }
}
