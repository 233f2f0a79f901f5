package de.evriro.smoothcapes.client.compat;

import net.minecraft.class_11890;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A live LabyMod cosmetics handle, implemented by {@link LabyModCompat} against the real LabyMod API.
 */
interface CloakProvider {

    /**
     * The cloak LabyMod resolved for the avatar, or {@code null} if it has none.
     */
    @Nullable
    LabyCloak cloakOf(@NotNull class_11890 avatar);

    /**
     * Whether LabyMod hides the skin cape of this avatar in favour of its own cloak.
     */
    boolean hidesSkinCape(@NotNull class_11890 avatar);

    /**
     * Whether Smooth Capes is chosen as cloak animation in LabyMod's settings or LabyMod recently
     * delegated a cloak to it.
     */
    boolean isSelected();

    /**
     * The cloak animation currently set in LabyMod's settings, {@code smoothcapes:render} if Smooth
     * Capes is selected.
     */
    @Nullable
    String selectedAnimator();

    /**
     * Turns every hook into a pass-through from then on.
     */
    void shutdown();

}
