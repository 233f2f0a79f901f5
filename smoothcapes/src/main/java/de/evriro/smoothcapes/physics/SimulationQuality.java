/*
 * Limits the solver's iteration count per quality level and picks a level from viewer distance
 * with hysteresis. forDistance takes the current level, so feed it the previous result each time.
 */
package de.evriro.smoothcapes.physics;

import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Range;

@RequiredArgsConstructor
public enum SimulationQuality {
    /**
     * MAX_VALUE means no cap, so the params value is used unchanged.
     */
    FULL(Integer.MAX_VALUE),
    REDUCED(3),
    LOW(2);

    private final int maxIterations;

    @Contract(pure = true) public @Range(from = CapeParams.MIN_ITERATIONS, to = CapeParams.MAX_ITERATIONS) int iterations(@NotNull CapeParams params) {
        return Math.min(params.iterations(), maxIterations);
    }

    /** Mindestdistanzen für Rückfall auf {@link #REDUCED} bzw. {@link #LOW} */
    private static final double[] BOUNDARIES = { 16, 32 };

    /** Rand um Grenzen ignoriert */
    private static final double HYSTERESIS = 2;

    /**
     * Boundaries at or above the current level shift up by HYSTERESIS, lower ones shift down. For
     * example, REDUCED at distance 15 checks 14 and 34 and stays REDUCED. FULL at 17 checks 18 and
     * stays FULL.
     */
    @Contract(pure = true) public static @NotNull SimulationQuality forDistance(double distance, @NotNull SimulationQuality current) {
        int highestIdx = 0;

        for (int i = 0; i < BOUNDARIES.length; i++) {
            boolean lowerQuality = current.ordinal() <= i;

            double boundary = BOUNDARIES[i] + (lowerQuality ? HYSTERESIS : -HYSTERESIS);

            // Boundaries ascend, so the last one exceeded wins, and its index maps to ordinal
            // order.
            if (distance > boundary) highestIdx = i + 1;
        }

        return SimulationQuality.values()[highestIdx];
    }
}
