package de.evriro.smoothcapes.client.cape;

import de.evriro.smoothcapes.config.CapeConfig;
import de.evriro.smoothcapes.physics.AmbientWind;
import de.evriro.smoothcapes.physics.AnchorFrame;
import de.evriro.smoothcapes.physics.Environment;
import de.evriro.smoothcapes.physics.Vec3d;

import lombok.experimental.UtilityClass;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3486;

import org.jetbrains.annotations.NotNull;

/** Assembles the per-tick {@link Environment} from the tick-time world, one avatar's anchor. */
@UtilityClass
class CapeEnvironments {
    /**
     * The sampled point in the anchor frame's local coordinates, roughly the middle of the cape.
     */
    private static final Vec3d CAPE_MIDDLE = new Vec3d(0, 8.0, 0.5);

    /** Gust amplitude weights at full rain / thunder intensity. */
    private static final double RAIN_GUSTS = 0.8;
    private static final double THUNDER_GUSTS = 0.7;

    /**
     * Samples world conditions at the cape's position: ambient wind, strengthened by
     * weather gusts when enabled and the position is exposed to the sky, and whether
     * the cape is in water.
     */
    static @NotNull Environment sample(@NotNull class_1937 level, @NotNull AnchorFrame frame, @NotNull CapeConfig config) {
        // Sampled through the anchor frame, so the point follows the avatar's position and turn
        // rather than its feet.
        var middle = frame.toWorld(CAPE_MIDDLE);
        // Block position of the sampled point. Sky exposure and fluid are both read at this one
        // block.
        var position = class_2338.method_49637(middle.x(), middle.y(), middle.z());

        var windStrength = CapeEnvironments.windStrength(level, position, config);
        var wind = AmbientWind.sample(level.method_8510(), windStrength);

        return new Environment(wind, CapeEnvironments.isInWater(level, position, middle.y()));
    }

    /** Ambient wind plus weather gusts when sky-exposed; zero when ambient wind is off. */
    private static double windStrength(class_1937 level, class_2338 position, CapeConfig config) {
        if (!config.isAmbientWind()) return 0;

        var strength = config.getWindStrength();
        if (config.isWeatherWind() && level.method_8311(position)) {
            // Example: full rain and thunder give 1 + 0.8 + 0.7 = 2.5 times the configured
            // strength. Clear weather leaves it unchanged.
            strength *= 1
                    + RAIN_GUSTS * level.method_8430(CapeTicker.END_OF_TICK)
                    + THUNDER_GUSTS * level.method_8478(CapeTicker.END_OF_TICK);
        }
        return strength;
    }

    /**
     * Whether the sampled point is in water: the block holds water and the point lies
     * at or below the fluid's own surface height.
     */
    private static boolean isInWater(class_1937 level, class_2338 position, double y) {
        var fluid = level.method_8316(position);
        // The fluid's height is added to the block's base Y, so in a partly filled water block a
        // point above the surface counts as dry.
        return fluid.method_15767(class_3486.field_15517) && y <= position.method_10264() + fluid.method_15763(level, position);
    }
}
