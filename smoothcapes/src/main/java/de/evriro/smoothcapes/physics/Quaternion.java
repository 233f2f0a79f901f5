/*
 * Converts a rotation matrix to a quaternion, blends two quaternions by spherical interpolation,
 * and converts the result back to a matrix. fromRotation, slerp and normalize all return
 * unit-length quaternions. toRotation's formula holds only for unit length, so chaining
 * fromRotation, slerp and toRotation yields a proper rotation matrix.
 */
package de.evriro.smoothcapes.physics;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

import static java.lang.Math.acos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/** Quartenionen utilities */
record Quaternion(double x, double y, double z, double w) {
    static final Quaternion IDENTITY = new Quaternion(0, 0, 0, 1);

    /** Quaternion mit {@code dot > LINEAR_BLEND_COS} linear interpolieren */
    private static final double LINEAR_BLEND_COS = 0.9995;

    /** Quaternion erzeugen, das die Rotation einer Hauptachsen-Transformationsmatrix beschreibt */
    @Contract(pure = true)
    static @NotNull Quaternion fromRotation(@NotNull Mat3 mat) {
        final double trace = mat.m00() + mat.m11() + mat.m22(); // Hauptdiagonale

        // A positive trace means w is the largest component, so s = 4w stays well away from zero.
        // For the identity matrix the trace is 3, s = 4, and the result is (0, 0, 0, 1).
        if (trace > 0) {
            final double s = sqrt(trace + 1) * 2;
            return new Quaternion((mat.m21() - mat.m12()) / s, (mat.m02() - mat.m20()) / s, (mat.m10() - mat.m01()) / s, s * 0.25)
                    .normalize();
        }

        // Otherwise the largest diagonal element picks which component becomes s/4. This keeps the
        // square root argument large and avoids dividing by a value near zero.
        if (mat.m00() > mat.m11() && mat.m00() > mat.m22()) {
            final double s = 2 * sqrt(1 + mat.m00() - mat.m11() - mat.m22());
            return new Quaternion(s * 0.25, (mat.m01() + mat.m10()) / s, (mat.m02() + mat.m20()) / s, (mat.m21() - mat.m12()) / s)
                    .normalize();
        }

        if (mat.m11() > mat.m22()) {
            final double s = 2 * sqrt(1 + mat.m11() - mat.m00() - mat.m22());
            return new Quaternion((mat.m01() + mat.m10()) / s, s * 0.25, (mat.m12() + mat.m21()) / s, (mat.m02() - mat.m20()) / s)
                    .normalize();
        }

        final double s = 2 * sqrt(1 + mat.m22() - mat.m00() - mat.m11());
        return new Quaternion((mat.m02() + mat.m20()) / s, (mat.m12() + mat.m21()) / s, s * 0.25, (mat.m10() - mat.m01()) / s)
                .normalize();
    }

    /** Spherical Linear Interpolation */
    @Contract(pure = true)
    static @NotNull Quaternion slerp(@NotNull Quaternion q0, @NotNull Quaternion q1, double t) {
        // For unit quaternions this is the cosine of half the angle between the two rotations.
        double dot = q0.x * q1.x + q0.y * q1.y + q0.z * q1.z + q0.w * q1.w; // dot

        final double toSign;
        // q and -q describe the same rotation. Flipping the target's sign makes the blend take the
        // shorter arc.
        if (dot < 0) {
            dot = -dot;
            toSign = -1;
        } else toSign = 1;

        final double fromCoef, toCoef;
        // Near dot = 1, theta and sinTheta approach zero, and dot = 1 would divide 0 by 0. The
        // linear blend avoids that, and the final normalize restores unit length.
        if (dot > LINEAR_BLEND_COS) {
            fromCoef = 1 - t;
            toCoef = t;
        }
        else {
            final double theta = acos(dot);
            final double sinTheta = sin(theta);

            fromCoef = sin((1 - t) * theta) / sinTheta;
            toCoef = sin(t * theta) / sinTheta;
        }

        final double signedToCoef = toCoef * toSign; // Falsche nähe
        return new Quaternion(fromCoef * q0.x + signedToCoef * q1.x, fromCoef * q0.y + signedToCoef * q1.y, fromCoef * q0.z + signedToCoef * q1.z, fromCoef * q0.w + signedToCoef * q1.w)
                .normalize();
    }

    /** Quartenion normalisieren. Rotation bleibt gleich, aber länge wird 1 */
    @Contract(pure = true)
    @NotNull Quaternion normalize() {
        // A zero quaternion gives len 0 and NaN components.
        double len = sqrt(x * x + y * y + z * z + w * w);
        return new Quaternion(x / len, y / len, z / len, w / len);
    }

    /** Quartenion in Hauptachsen-Transformationsmatrix umwandeln */
    @Contract(pure = true)
    @NotNull Mat3 toRotation() {
        return new Mat3(
                1 - 2 * (y * y + z * z), 2 * (x * y - w * z), 2 * (x * z + w * y),
                2 * (x * y + w * z), 1 - 2 * (x * x + z * z), 2 * (y * z - w * x),
                2 * (x * z - w * y), 2 * (y * z + w * x), 1 - 2 * (x * x + y * y)
        );
    }
}
