package de.evriro.smoothcapes.physics;

import lombok.Getter;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * Storage and kinematics of the cloth besides its physics: the 2-column point grid hanging off the
 * wearer, the rest-pose geometry, the inverse-mass rule and the current/previous position buffers.
 *
 * <p>Rest positions are given in local model pixels; the anchor frame converts them to the world.
 */
final class Cloth {
    /** Number of columns; the cloth is a strip, not a sheet. */
    static final int COLUMNS = 2;
    static final int COORDINATES = 3;
    /** Index of the first free point; the points of row 0 are pinned. */
    static final int FIRST_FREE_POINT = COLUMNS;

    /** Local z of the rest pose. */
    static final double MID_SURFACE_Z = 0.5;

    private static final double HALF_WIDTH = PlayerModelGeometry.CAPE_WIDTH / 2.0;

    @Getter
    private final int segments;
    @Getter
    private final int rows;
    @Getter
    private final int pointCount;

    @Getter
    private final double @NotNull [] positions;
    @Getter
    private final double @NotNull [] previousPositions;

    private final double freeInverseMass;

    Cloth(int segments) {
        this.segments = segments;
        // For example, 8 segments give 9 rows, 18 points and 54 doubles per buffer.
        this.rows = segments + 1;
        this.pointCount = pointCount(segments);
        this.positions = new double[this.pointCount * COORDINATES];
        this.previousPositions = new double[this.pointCount * COORDINATES];
        // Each free point gets a mass of 1 / pointCount. For example, with 18 points that is an
        // inverse mass of 18.
        this.freeInverseMass = this.pointCount;
    }

    static int pointCount(int segments) {
        return (segments + 1) * COLUMNS;
    }

    static int pointIndex(int row, int column) {
        return row * COLUMNS + column;
    }

    static int rowOf(int index) {
        return index / COLUMNS;
    }

    static int columnOf(int index) {
        return index % COLUMNS;
    }

    /** The offset of a point's coordinates in the flat position buffers. */
    static int offsetOf(int index) {
        return index * COORDINATES;
    }

    /** The local x of a column ({@code -5} and {@code +5}); {@code column} is 0 or 1. */
    static double columnX(int column) {
        // Any column other than 0 maps to the right edge.
        return column == 0 ? -HALF_WIDTH : HALF_WIDTH;
    }

    /** The cape's 16 pixel length split evenly over the segments. */
    double segmentLengthPixels() {
        // For example, 8 segments give 2 pixels per segment.
        return PlayerModelGeometry.CAPE_LENGTH / this.segments;
    }

    /** @return the rest position of a point in local model pixels */
    @Contract(pure = true)
    @NotNull Vec3d restPosition(int row, int column) {
        // y grows with the row, so row 0 lies at y = 0 and the last row at y = 16.
        return new Vec3d(columnX(column), row * this.segmentLengthPixels(), MID_SURFACE_Z);
    }

    /**
     * The attachment row is pinned to the body (inverse mass 0, untouched by the solver); every
     * other point has the inverse mass {@code pointCount}.
     */
    double inverseMassOf(int index) {
        return rowOf(index) == 0 ? 0.0 : this.freeInverseMass;
    }

    /** @return the current point position */
    @NotNull Vec3d positionOf(int index) {
        return readPoint(this.positions, index);
    }

    void setPosition(int index, @NotNull Vec3d position) {
        writePoint(this.positions, index, position);
    }

    /** @return the previous point position; the difference to {@link #positionOf} is the velocity */
    @NotNull Vec3d previousPositionOf(int index) {
        return readPoint(this.previousPositions, index);
    }

    void setPreviousPosition(int index, @NotNull Vec3d position) {
        writePoint(this.previousPositions, index, position);
    }

    /**
     * Places the cloth at rest for the wearer's current pose, with no velocity. The attachment row
     * sits exactly at its rest position; every other point is pushed outside the body's colliders.
     */
    void placeAtRest(@NotNull AnchorFrame frame) {
        for (int row = 0; row < this.rows; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                Vec3d rest = restPosition(row, column);
                // Row 0 is not pushed out, so the attachment row stays exactly on its pin
                // positions.
                Vec3d local = row == 0 ? rest : BodyCollision.outsideBody(rest, frame.colliders());
                Vec3d world = frame.toWorld(local);
                this.setPosition(pointIndex(row, column), world);
                // Previous and current are set to the same value, which gives zero velocity.
                this.setPreviousPosition(pointIndex(row, column), world);
            }
        }
    }

    boolean isFinite() {
        // Verlet uses both buffers, so a non-finite value in either one breaks the next step.
        return allFinite(this.positions) && allFinite(this.previousPositions);
    }

    static @NotNull Vec3d readPoint(double @NotNull [] buffer, int index) {
        int offset = offsetOf(index);
        return new Vec3d(buffer[offset], buffer[offset + 1], buffer[offset + 2]);
    }

    static void writePoint(double @NotNull [] buffer, int index, @NotNull Vec3d value) {
        int offset = offsetOf(index);
        buffer[offset] = value.x();
        buffer[offset + 1] = value.y();
        buffer[offset + 2] = value.z();
    }

    private static boolean allFinite(double[] values) {
        for (double value : values) {
            if (!Double.isFinite(value)) {
                return false;
            }
        }
        return true;
    }
}
