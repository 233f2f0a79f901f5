/* Stand-in for the game's avatar renderer: extracts an avatar into its render state and holds the model and layers. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;

public class class_1007<T extends class_11890> implements class_3883<class_10055, class_591> {
    private static final int GLOW_OUTLINE = 0xFFFFFFFF;

    private final class_591 model = new class_591();
    public final List<class_3887<class_10055, class_591>> layers = new ArrayList<>();

    public class_1007(class_5617.class_5618 context) {
        // Adds only the cape layer, where the game's renderer also adds armor, held item, elytra
        // and other layers.
        layers.add(new class_972(this, context.method_64071()));
        LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers("minecraft:player", this, layers::add, context);
    }

    @Override
    public class_591 method_4038() {
        return model;
    }

    /** Extracts the avatar's render state. */
    public void method_62604(class_11890 avatar, class_10055 state, float partialTick) {
        state.field_53333 = avatar.invisible;
        state.field_53532 = avatar.showCape;
        state.field_53418 = avatar.method_6118(class_1304.field_6174);
        state.field_53520 = ((class_11901) avatar).method_52814();
        state.glowing = avatar.glowing;
        state.field_61821 = avatar.glowing ? GLOW_OUTLINE : 0;
        state.crouching = avatar.method_18276();
    }
}
