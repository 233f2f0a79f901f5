package de.evriro.smoothcapes.client.render;

import de.evriro.smoothcapes.client.cape.CapeHolder;
import de.evriro.smoothcapes.client.cape.CapePolicy;
import de.evriro.smoothcapes.client.compat.LabyModIntegration;
import de.evriro.smoothcapes.client.config.ConfigManager;
import de.evriro.smoothcapes.config.CapeConfig;
import de.evriro.smoothcapes.mesh.CapeSurface;

import lombok.experimental.UtilityClass;

import net.minecraft.class_10055;
import net.minecraft.class_11890;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Encodes everything the cape needs from one avatar into its render state. It runs during
 * extraction; renderers only consume {@link CapeRenderData#KEY}.
 *
 * <p>The surface is copied, so rendering works on a snapshot rather than the live cape. Capes the
 * config or another mod keeps hidden leave the data unset, which doubles as the layer's own
 * visibility test.
 *
 * <p>The snapshot draws either through a LabyMod cloak handed to us, on its own texture, or
 * otherwise through the skin's cape slot.
 *
 * <p>Wings count as covered too.
 */
@UtilityClass
public class CapeExtraction {

    /**
     * Runs for every avatar on every extraction and always writes the key, so a snapshot left from
     * an earlier frame never survives once the policy turns off or capture fails.
     */
    public void extract(@NotNull class_11890 avatar, @NotNull class_10055 state, float partialTicks) {
        CapeConfig config = ConfigManager.getConfig();
        // Applied before capture so the skin-cape check below already sees the test texture.
        if (config.isDebugTestCape()) {
            DebugTestCape.applyTo(state);
        }

        state.setData(CapeRenderData.KEY, CapePolicy.isActive(config) ? capture(avatar, state, partialTicks, config) : null);
    }

    private static @Nullable CapeRenderData capture(
        class_11890 avatar,
        class_10055 state,
        float partialTicks,
        CapeConfig config
    ) {
        // All three must hold. A null result also re-enables the vanilla cape layer, because
        // suppression keys off this data.
        if (!(avatar instanceof CapeHolder holder)
            || !CapeVisibility.isVisible(state)
            || !CapePolicy.isSimulated(avatar, config)
        ) {
            return null;
        }

        var cloak = LabyModIntegration.cloakOf(avatar);
        boolean delegated = cloak != null && cloak.delegatedToUs(); //delegation overrides everything below
        if (!delegated && (cloak != null || state.field_53520.comp_1627() == null)) {
            // a cloak that was not handed to us, or no skin cape to draw on
            return null;
        }

        // Only the skin-cape path honours this flag; a cloak delegated to us draws even when
        // LabyMod hides the skin cape.
        if (!delegated && LabyModIntegration.hidesSkinCape(avatar)) {
            return null;
        }

        CapeSurface surface = CapeSurface.copyOf(
            holder.smoothcapes$getCape().forRendering(avatar).snapshot(partialTicks)
        );
        return delegated
            ? CapeRenderData.labyModCloak(surface, cloak)
            : CapeRenderData.skinCape(surface);
    }
}
