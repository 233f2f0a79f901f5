package de.evriro.smoothcapes.mesh;

import lombok.Getter;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Range;

/**
 * One snapshot of the deformable cape panel: rows of point pairs, left/right along the
 * span, top row next to the neck.
 */
public final class CapeSurface {
    /** Points per row: the left and right side of the panel. */
    public static final int COLUMNS = 2;

    /** Floats per point: x, y, z. */
    public static final int COORDINATES = 3;

    /**
     * Six floats per row: two points of x, y, z.
     */
    private static final int FLOATS_PER_ROW = COLUMNS * COORDINATES;
    private static final int MIN_ROWS = 2;

    private final float[] points;
    @Getter
    private final int rows;

    private CapeSurface(float[] points) {
        this.points = points;
        // The division is exact because copyOf rejects lengths that are not a multiple of
        // FLOATS_PER_ROW.
        this.rows = points.length / FLOATS_PER_ROW;
    }

    /**
     * Copies a flattened point array into a new surface.
     *
     * @param points flattened rows, {@code rows * COLUMNS * COORDINATES} floats
     * @return a surface backed by a copy of the array
     * @throws IllegalArgumentException if the array cannot describe at least two rows
     */
    @Contract(pure = true)
    public static @NotNull CapeSurface copyOf(float @NotNull [] points) {
        // Needs a multiple of 6 and at least 12 floats. An empty array is rejected; 18 floats give
        // 3 rows.
        if (points.length % FLOATS_PER_ROW != 0 || points.length < MIN_ROWS * FLOATS_PER_ROW) {
            throw new IllegalArgumentException("Expected rows * " + COLUMNS + " * " + COORDINATES + " floats with at least two rows, got " + points.length);
        }
        // Cloned, so later writes to the caller's array do not reach this surface.
        return new CapeSurface(points.clone());
    }

    /** @return the x coordinate of one surface point */
    @Contract(pure = true)
    public float x(int row, @Range(from = 0, to = COLUMNS - 1) int column) {
        return this.points[offsetOf(row, column)];
    }

    /** @return the y coordinate of one surface point */
    @Contract(pure = true)
    public float y(int row, @Range(from = 0, to = COLUMNS - 1) int column) {
        return this.points[offsetOf(row, column) + 1];
    }

    /** @return the z coordinate of one surface point */
    @Contract(pure = true)
    public float z(int row, @Range(from = 0, to = COLUMNS - 1) int column) {
        return this.points[offsetOf(row, column) + 2];
    }

    private static int offsetOf(int row, int column) {
        // Example: row 1, column 1 starts at 6 + 3 = 9, followed by y at 10 and z at 11.
        return row * FLOATS_PER_ROW + column * COORDINATES;
    }
}
