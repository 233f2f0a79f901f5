/*
 * Provides the vector arithmetic for the physics code. Each operation builds a new Vec3d and
 * leaves its operands unchanged, so constants such as ZERO and UNIT_Y can be shared freely. length
 * and normalize build on dot, and lerp on add, subtract and scale.
 */
package de.evriro.smoothcapes.physics;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/** Immutable 3D vector in double precision, used for world and local coordinates alike. */
public record Vec3d(double x, double y, double z) {
    public static final Vec3d ZERO = new Vec3d(0.0, 0.0, 0.0);
    public static final Vec3d UNIT_Y = new Vec3d(0.0, 1.0, 0.0);
    public static final Vec3d UNIT_Z = new Vec3d(0.0, 0.0, 1.0);

    @Contract(pure = true)
    public @NotNull Vec3d add(@NotNull Vec3d other) {
        return new Vec3d(x + other.x, y + other.y, z + other.z);
    }

    @Contract(pure = true)
    public @NotNull Vec3d subtract(@NotNull Vec3d other) {
        return new Vec3d(x - other.x, y - other.y, z - other.z);
    }

    @Contract(pure = true)
    public @NotNull Vec3d scale(double factor) {
        return new Vec3d(x * factor, y * factor, z * factor);
    }

    @Contract(pure = true)
    public double dot(@NotNull Vec3d other) {
        return x * other.x + y * other.y + z * other.z;
    }

    @Contract(pure = true)
    public @NotNull Vec3d cross(@NotNull Vec3d other) {
        // Worked example: UNIT_Y cross UNIT_Z gives (1*1-0*0, 0*0-0*1, 0*0-1*0) = (1, 0, 0).
        return new Vec3d(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
    }

    @Contract(pure = true)
    public double lengthSquared() {
        // The dot product with itself gives the squared length without a square root, which is
        // enough when only comparing lengths.
        return dot(this);
    }

    @Contract(pure = true)
    public double length() {
        return Math.sqrt(lengthSquared());
    }

    /** The unit vector in this direction; a zero vector stays zero instead of turning NaN. */
    @Contract(pure = true)
    public @NotNull Vec3d normalize() {
        double length = length();
        // For example, (3, 0, 4) has length 5 and becomes (0.6, 0, 0.8). A NaN length also fails
        // the > 0 check, so a vector with a NaN component normalizes to ZERO as well.
        return length > 0.0 ? scale(1.0 / length) : ZERO;
    }

    @Contract(pure = true)
    public boolean isFinite() {
        // Returns false as soon as any component is NaN or infinite.
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }

    /** Linear blend: {@code progress} 0 gives this vector, 1 gives {@code target}. */
    @Contract(pure = true)
    public @NotNull Vec3d lerp(@NotNull Vec3d target, double progress) {
        // For example, from (0,0,0) to (2,4,6) at 0.5 this gives (1,2,3). Progress is not clamped,
        // so values outside 0..1 extrapolate past either end.
        return add(target.subtract(this).scale(progress));
    }
}
