package de.evriro.smoothcapes.physics;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/** Immutable 3x3 matrix, components in row order: {@code mRC} is row R, column C. */
record Mat3(
        double m00, double m01, double m02,
        double m10, double m11, double m12,
        double m20, double m21, double m22
) {
    static final Mat3 IDENTITY = scale(1.0, 1.0, 1.0);

    @Contract(pure = true)
    static @NotNull Mat3 scale(double x, double y, double z) {
        return new Mat3(x, 0, 0, 0, y, 0, 0, 0, z);
    }

    /** Right-handed rotation around X by {@code radians}: +Y turns towards +Z. */
    @Contract(pure = true)
    static @NotNull Mat3 rotationX(double radians) {
        double cos = Math.cos(radians), sin = Math.sin(radians);
        return new Mat3(1, 0, 0, 0, cos, -sin, 0, sin, cos);
    }

    /** Right-handed rotation around Y by {@code radians}: +Z turns towards +X. */
    @Contract(pure = true)
    static @NotNull Mat3 rotationY(double radians) {
        double cos = Math.cos(radians), sin = Math.sin(radians);
        return new Mat3(cos, 0, sin, 0, 1, 0, -sin, 0, cos);
    }

    @Contract(pure = true)
    static @NotNull Mat3 fromColumns(@NotNull Vec3d c0, @NotNull Vec3d c1, @NotNull Vec3d c2) {
        return new Mat3(c0.x(), c1.x(), c2.x(), c0.y(), c1.y(), c2.y(), c0.z(), c1.z(), c2.z());
    }

    @Contract(pure = true)
    @NotNull Vec3d column(int index) {
        return switch (index) {
            case 0 -> new Vec3d(m00, m10, m20);
            case 1 -> new Vec3d(m01, m11, m21);
            case 2 -> new Vec3d(m02, m12, m22);
            default -> throw new IndexOutOfBoundsException("column " + index);
        };
    }

    /** {@code this * other}: {@code other} acts on a vector first. */
    @Contract(pure = true)
    @NotNull Mat3 multiply(@NotNull Mat3 other) {
        return fromColumns(transform(other.column(0)), transform(other.column(1)), transform(other.column(2)));
    }

    @Contract(pure = true)
    @NotNull Mat3 transpose() {
        return new Mat3(m00, m10, m20, m01, m11, m21, m02, m12, m22);
    }

    @Contract(pure = true)
    @NotNull Vec3d transform(@NotNull Vec3d v) {
        return new Vec3d(
                m00 * v.x() + m01 * v.y() + m02 * v.z(),
                m10 * v.x() + m11 * v.y() + m12 * v.z(),
                m20 * v.x() + m21 * v.y() + m22 * v.z());
    }
}
