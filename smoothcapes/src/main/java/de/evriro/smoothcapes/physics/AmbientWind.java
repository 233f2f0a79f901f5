package de.evriro.smoothcapes.physics;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * Gentle ambient wind: a breeze with smooth gusts, a slowly drifting heading and a small
 * vertical sway. Computed from world time alone, so it keeps no state.
 */
@UtilityClass
public class AmbientWind {
    /** Constant base breeze. */
    private static final double BASE_SPEED = 0.3;

    /** Gust swell on top of the base breeze. */
    private static final double GUST_SPEED = 0.4;

    /** Mean heading in turns. */
    private static final double MEAN_HEADING_TURNS = 0.13;

    /** Oscillations of the drifting heading, amplitude in turns, frequencies in rad/s. */
    private static final List<Oscillation> HEADING_DRIFT = List.of(
            new Oscillation(0.08, 0.0170, 0.0),
            new Oscillation(0.05, 0.0041, 1.7));

    /** Mean gust factor. */
    private static final double MEAN_GUST = 0.5;

    /** Gust oscillations, amplitude as gust factor fraction, frequencies in rad/s. */
    private static final List<Oscillation> GUSTS = List.of(
            new Oscillation(0.25, 0.37, 0.0),
            new Oscillation(0.15, 0.83, 1.1),
            new Oscillation(0.10, 1.51, 2.3));

    /** Vertical sway relative to the horizontal speed. */
    private static final double VERTICAL_SHARE = 0.08;

    /** Vertical swell oscillation, amplitude as a fraction, frequency in rad/s. */
    private static final Oscillation VERTICAL_SWELL = new Oscillation(1.0, 0.53, 0.4);

    /**
     * Samples the ambient wind: a horizontal breeze of drifting direction with a smooth
     * vertical swell. Zero when the strength is not positive or the time is not finite.
     *
     * @param timeTicks world time in ticks
     * @param strength overall wind strength
     * @return the wind velocity
     */
    @Contract(pure = true)
    public static @NotNull Vec3d sample(double timeTicks, double strength) {
        // The negated test also sends a NaN strength to zero.
        if (!(strength > 0.0) || !Double.isFinite(timeTicks)) {
            return Vec3d.ZERO;
        }
        // 20 ticks per second.
        double seconds = timeTicks / CapeSimulation.TICKS_PER_SECOND;
        // The drift amplitudes add up to 0.13 turns at most, so the heading stays within 0 to 0.26
        // turns.
        double heading = 2.0 * Math.PI * sum(MEAN_HEADING_TURNS, HEADING_DRIFT, seconds);
        // The gust amplitudes add up to 0.5, so the factor stays within 0 to 1.
        double gust = sum(MEAN_GUST, GUSTS, seconds);
        // With a gust factor in 0..1, the speed stays between 0.3 and 0.7 times the strength.
        double horizontalSpeed = strength * (BASE_SPEED + GUST_SPEED * gust);
        // The vertical swell scales with the breeze.
        double vertical = VERTICAL_SHARE * horizontalSpeed * VERTICAL_SWELL.at(seconds);
        // Heading zero points along +X.
        double x = Math.cos(heading) * horizontalSpeed;
        // Y is left for the vertical swell, so the horizontal part lies in the X-Z plane.
        double z = Math.sin(heading) * horizontalSpeed;
        return new Vec3d(x, vertical, z);
    }

    private static double sum(double mean, List<Oscillation> oscillations, double seconds) {
        // Oscillations are added onto the mean, not multiplied.
        double sum = mean;
        for (Oscillation oscillation : oscillations) {
            sum += oscillation.at(seconds);
        }
        return sum;
    }

    /**
     * One sine in a wind oscillator stack.
     *
     * @param amplitude swell around the mean in the stack's unit
     * @param angularFrequency oscillation speed in rad/s
     * @param phase phase offset in radians
     */
    private record Oscillation(double amplitude, double angularFrequency, double phase) {
        /** Value of this oscillation at the given time. */
        double at(double seconds) {
            return amplitude * Math.sin(seconds * angularFrequency + phase);
        }
    }
}
