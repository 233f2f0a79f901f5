/*
 * Normalizes the cape cloth tuning values as each instance is built: the compact constructor
 * clamps the integer counts to their bounds, clamps each double to its range, and replaces NaN or
 * infinite doubles with the default for that field. DEFAULT and every Lombok builder or toBuilder
 * copy pass through the same constructor, so no instance holds an out-of-range value. The two
 * package-visible helpers let other code apply the same substep and iteration bounds.
 */
package de.evriro.smoothcapes.physics;

import lombok.Builder;

/**
 * Tuning values for the cape cloth simulation.
 *
 * <p>Immutable. The constructor clamps every value into its allowed range
 * and replaces non-finite values with their defaults.</p>
 */
@Builder(toBuilder = true)
public record CapeParams(int segments, int substeps, int iterations, double gravity, double airResistance,
                         double flutter,
// Stiffness of the cloth, 0..1.
                         double stiffness,
                         double maxLiftAngle) {

    public static final int MIN_SEGMENTS = 4;
    public static final int MAX_SEGMENTS = 32;
    public static final int MIN_SUBSTEPS = 1;
    public static final int MAX_SUBSTEPS = 16;
    public static final int MIN_ITERATIONS = 1;
    public static final int MAX_ITERATIONS = 16;

    /**
     * Shared upper bound for the coarse tuning factors.
     */
    public static final double MAX_MULTIPLIER = 3.0;
    public static final double MAX_STIFFNESS = 1.0;
    /**
     * Lift angle bounds are in degrees; for example, 20 becomes 30 and 200 becomes 170.
     */
    public static final double MIN_LIFT_ANGLE = 30.0;
    public static final double MAX_LIFT_ANGLE = 170.0;

    private static final int DEFAULT_SEGMENTS = 16;
    private static final int DEFAULT_SUBSTEPS = 6;
    private static final int DEFAULT_ITERATIONS = 6;
    private static final double NEUTRAL_MULTIPLIER = 1.0;
    private static final double MEDIUM_STIFFNESS = 0.5;
    private static final double DEFAULT_LIFT_ANGLE = 100.0;

    /**
     * Built through the builder and therefore the constructor, but every default already lies
     * inside its range, so none is changed.
     */
    public static final CapeParams DEFAULT = CapeParams.builder()
            .segments(DEFAULT_SEGMENTS)
            .substeps(DEFAULT_SUBSTEPS)
            .iterations(DEFAULT_ITERATIONS)
            .gravity(NEUTRAL_MULTIPLIER)
            .airResistance(NEUTRAL_MULTIPLIER)
            .flutter(NEUTRAL_MULTIPLIER)
            .stiffness(MEDIUM_STIFFNESS)
            .maxLiftAngle(DEFAULT_LIFT_ANGLE)
            .build();

    /**
     * Parameters are reassigned here before the record fields are set, so only the clamped values
     * are stored.
     */
    public CapeParams {
        segments = Math.clamp(segments, MIN_SEGMENTS, MAX_SEGMENTS);
        substeps = clampSubsteps(substeps);
        iterations = clampIterations(iterations);
        // Worked cases: gravity NaN gives 1.0, -2 gives 0.0, and 5 gives 3.0.
        gravity = clampFinite(gravity, 0.0, MAX_MULTIPLIER, NEUTRAL_MULTIPLIER);
        airResistance = clampFinite(airResistance, 0.0, MAX_MULTIPLIER, NEUTRAL_MULTIPLIER);
        flutter = clampFinite(flutter, 0.0, MAX_MULTIPLIER, NEUTRAL_MULTIPLIER);
        stiffness = clampFinite(stiffness, 0.0, MAX_STIFFNESS, MEDIUM_STIFFNESS);
        maxLiftAngle = clampFinite(maxLiftAngle, MIN_LIFT_ANGLE, MAX_LIFT_ANGLE, DEFAULT_LIFT_ANGLE);
    }

    static int clampSubsteps(int substeps) {
        return Math.clamp(substeps, MIN_SUBSTEPS, MAX_SUBSTEPS);
    }

    static int clampIterations(int iterations) {
        return Math.clamp(iterations, MIN_ITERATIONS, MAX_ITERATIONS);
    }

    /**
     * The finiteness check comes first because clamping NaN would return NaN rather than a value
     * in range.
     */
    private static double clampFinite(double value, double min, double max, double fallback) {
        return Double.isFinite(value) ? Math.clamp(value, min, max) : fallback;
    }
}
