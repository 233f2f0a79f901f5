/* Stand-in for Fabric API's living entity feature render events. */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_10055;

public final class LivingEntityFeatureRenderEvents {
    /** The cape renders only when every listener allows it. */
    public static final Event<AllowCapeRender> ALLOW_CAPE_RENDER = EventFactory.create(listeners -> state -> {
        for (AllowCapeRender listener : listeners) {
            if (!listener.allowCapeRender(state)) {
                return false;
            }
        }
        return true;
    });

    private LivingEntityFeatureRenderEvents() {
    }

    public interface AllowCapeRender {
        boolean allowCapeRender(class_10055 state);
    }
}
