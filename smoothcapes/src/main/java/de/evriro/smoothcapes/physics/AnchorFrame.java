package de.evriro.smoothcapes.physics;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;

/**
 * Immutable anchor pose for one simulation step: an arbitrarily rotated frame plus the
 * collider set.
 *
 * @param origin world position of the cape pivot
 * @param axisX unit local x axis in world space
 * @param axisY unit local y axis in world space
 * @param axisZ unit local z axis in world space
 * @param blocksPerPixel physical pixel size from the entity scale
 * @param colliders body colliders of this step, in local pixels
 * @param sleeping whether the body is sleeping
 */
public record AnchorFrame(
        @NotNull Vec3d origin,
        @NotNull Vec3d axisX,
        @NotNull Vec3d axisY,
        @NotNull Vec3d axisZ,
        double blocksPerPixel,
        @NotNull @Unmodifiable List<PlaneCollider> colliders,
        boolean sleeping
) {
    /** Copies the colliders and rejects degenerate scales that would collapse the mesh. */
    public AnchorFrame {
        // Copied, so later changes to the caller's list do not reach this frame. List.copyOf also
        // rejects null elements.
        colliders = List.copyOf(colliders);
        // Zero would make toLocal divide by zero. The negated test also rejects NaN.
        if (!(blocksPerPixel > 0.0)) {
            throw new IllegalArgumentException("blocksPerPixel must be positive: " + blocksPerPixel);
        }
    }

    /** @return the world position of one local point */
    @Contract(pure = true)
    public @NotNull Vec3d toWorld(@NotNull Vec3d localPixels) {
        // The axes are rotated first and then scaled from pixels to blocks, the inverse of
        // toLocal.
        Vec3d world = this.directionToWorld(localPixels).scale(this.blocksPerPixel);
        return this.origin.add(world);
    }

    /** @return the local pixel position of one world point */
    @Contract(pure = true)
    public @NotNull Vec3d toLocal(@NotNull Vec3d world) {
        Vec3d delta = world.subtract(this.origin);
        double inverseScale = 1.0 / this.blocksPerPixel;
        // Dot products invert the rotation only if the three axes are orthonormal.
        double localX = delta.dot(this.axisX) * inverseScale;
        double localY = delta.dot(this.axisY) * inverseScale;
        double localZ = delta.dot(this.axisZ) * inverseScale;
        return new Vec3d(localX, localY, localZ);
    }

    /** @return one local direction in world coordinates, without scaling */
    @Contract(pure = true)
    public @NotNull Vec3d directionToWorld(@NotNull Vec3d local) {
        return this.axisX.scale(local.x())
                .add(this.axisY.scale(local.y()))
                .add(this.axisZ.scale(local.z()));
    }

    @Contract(pure = true)
    @NotNull Mat3 orientation() {
        // The columns are the local axes, so this matrix maps local directions to world
        // directions.
        return Mat3.fromColumns(this.axisX, this.axisY, this.axisZ);
    }

    /**
     * Blends two anchor frames: origin and scale linearly, the orientation by slerp so
     * the basis stays orthonormal.
     *
     * @param previous the older frame
     * @param current the newer frame
     * @param progress interpolation factor in {@code [0, 1]}
     * @return the blended anchor with the newer step's colliders and sleep state
     */
    @Contract(pure = true)
    public static @NotNull AnchorFrame interpolate(
            @NotNull AnchorFrame previous,
            @NotNull AnchorFrame current,
            double progress
    ) {
        // At 1 or more, the newer frame is returned itself, not a rebuilt copy.
        if (progress >= 1.0) {
            return current;
        }
        // Blending the axes linearly would shorten and skew them. Slerp keeps them a rotation.
        Quaternion start = Quaternion.fromRotation(previous.orientation());
        Quaternion target = Quaternion.fromRotation(current.orientation());
        Mat3 basis = Quaternion.slerp(start, target, progress).toRotation();
        Vec3d interpolatedOrigin = previous.origin.lerp(current.origin, progress);
        // Two positive scales with a progress in 0..1 stay positive. Outside that range the result
        // can reach zero or less, and the constructor then throws.
        double interpolatedScale = previous.blocksPerPixel + (current.blocksPerPixel - previous.blocksPerPixel) * progress;
        // Colliders and sleep state are not blended. They come from the newer frame only.
        return new AnchorFrame(
                interpolatedOrigin,
                basis.column(0),
                basis.column(1),
                basis.column(2),
                interpolatedScale,
                current.colliders,
                current.sleeping
        );
    }
}
