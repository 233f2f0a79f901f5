package de.evriro.smoothcapes.client.cape;

import de.evriro.smoothcapes.config.CapeConfig;

import lombok.experimental.UtilityClass;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11890;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

/**
 * The decisions whether a cape is simulated, shared by the tick path and the render
 * path so the two agree.
 */
@UtilityClass
public class CapePolicy {
    /**
     * WaveyCapes animates capes itself, so two cape animations would conflict; when it
     * is installed, this mod's physics stays inactive.
     */
    private static final boolean WAVEY_CAPES_INSTALLED = FabricLoader.getInstance().isModLoaded("waveycapes");

    /**
     * Whether any cape physics runs at all: enabled in the config and WaveyCapes not installed.
     */
    public static boolean isActive(@NotNull CapeConfig config) {
        return config.isEnabled() && !CapePolicy.WAVEY_CAPES_INSTALLED;
    }

    /**
     * Read once at class load, so this stays fixed for the whole process.
     */
    public static boolean defersToWaveyCapes() {
        return CapePolicy.WAVEY_CAPES_INSTALLED;
    }

    /**
     * Whether this avatar's cape runs through the cloth simulation: always for the
     * {@link #isLocalPlayer local player}; for everyone else only when other players are
     * simulated and the avatar is within the configured maximum distance of the viewer.
     */
    public static boolean isSimulated(@NotNull class_11890 avatar, @NotNull CapeConfig config) {
        if (CapePolicy.isLocalPlayer(avatar)) return true;
        if (!config.isSimulateOtherPlayers()) return false;

        // With no local player, the distance check is skipped and the avatar is simulated.
        var viewer = class_310.method_1551().field_1724;
        var maxDistance = config.getMaxDistance();
        // Compares squared distances to avoid a square root: a maxDistance of 32 compares against
        // 1024.
        return viewer == null || avatar.method_5858(viewer) <= maxDistance * maxDistance;
    }

    /**
     * Whether the avatar is the local player.
     */
    static boolean isLocalPlayer(@NotNull class_11890 avatar) {
        return avatar instanceof class_746;
    }
}
