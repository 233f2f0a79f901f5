package de.evriro.smoothcapes.client.cape;

import de.evriro.smoothcapes.client.compat.LabyModIntegration;
import de.evriro.smoothcapes.client.config.ConfigManager;
import de.evriro.smoothcapes.config.CapeConfig;
import de.evriro.smoothcapes.physics.AnchorFrames;
import de.evriro.smoothcapes.physics.SimulationQuality;

import lombok.experimental.UtilityClass;

import net.minecraft.class_11890;
import net.minecraft.class_11901;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.jetbrains.annotations.NotNull;

/**
 * Per-tick simulation for one avatar: assembles the tick-time pose and environment and
 * advances the avatar's {@link AvatarCape} one step, or discards its simulation when the
 * avatar must not be simulated.
 */
@UtilityClass
public class CapeTicker {
    /** Partial tick at the end of a completed tick. */
    static final float END_OF_TICK = 1;

    /**
     * Advances one avatar's simulation by a tick.
     */
    public static void tick(@NotNull class_11890 avatar, @NotNull AvatarCape cape) {
        var config = ConfigManager.getConfig();
        if (!CapePolicy.isActive(config) || !CapePolicy.isSimulated(avatar, config)) {
            cape.discard(); // physics off, WaveyCapes present, or avatar not simulated
            return;
        }

        // A local player wearing a cape keeps its simulation regardless of rendering;
        // everyone else keeps it only while recently rendered.
        var localPlayer = CapePolicy.isLocalPlayer(avatar);
        // keepAlive holds only for a local player with a cape. A local player without one falls
        // under the render-recency rule like everyone else.
        var simulation = cape.forTick(avatar, localPlayer && CapeTicker.wearsCape(avatar, config));
        if (simulation == null) return;

        var pose = AvatarPoses.capture(avatar);
        var frame = AnchorFrames.fromPose(pose);
        // Read after forTick, which may have rebuilt or updated the simulation, so substeps and
        // iterations follow the current settings.
        var params = simulation.getParams();

        // The local player always simulates at full quality; others by distance to the camera.
        var quality = localPlayer ? SimulationQuality.FULL : cape.quality(CapeTicker.distanceToCamera(avatar));

        // Environment and step share one anchor frame, so wind and water are sampled where the
        // pose places the cape.
        simulation.tick(
                frame,
                CapeEnvironments.sample(avatar.method_73183(), frame, config),
                params.substeps(),
                quality.iterations(params)
        );
    }

    private static boolean wearsCape(class_11890 avatar, CapeConfig config) {
        // The debug test cape counts as a cape.
        if (config.isDebugTestCape()) return true;

        // A skinned avatar counts when its skin record has a non-null cape entry.
        if (avatar instanceof class_11901 skinned && skinned.method_52814().comp_1627() != null) return true;

        // A LabyMod cloak counts as a cape too.
        return LabyModIntegration.cloakOf(avatar) != null;
    }

    private static double distanceToCamera(class_11890 avatar) {
        // Distance is measured to the camera, not to the local player.
        var camera = CapeTicker.mainCamera(class_310.method_1551().field_1773);
        // When the camera check fails, distance is 0, so the avatar is treated as at the camera.
        return camera.method_19332() ? Math.sqrt(avatar.method_5707(camera.method_71156())) : 0;
    }

    private static class_4184 mainCamera(class_757 renderer) {
        return renderer.method_19418();
    }
}
