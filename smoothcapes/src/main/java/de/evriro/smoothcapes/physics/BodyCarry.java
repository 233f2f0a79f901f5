package de.evriro.smoothcapes.physics;

import org.jetbrains.annotations.NotNull;

/**
 * Inertial reaction of the cape to body motion: the free particles are carried along
 * with part of the anchor frame's rotation and velocity change, as set by the tuning's
 * inertia. The first two points are left untouched.
 */
final class BodyCarry {
    private final double linearCarry;
    private final double angularCarry;

    BodyCarry(@NotNull ClothTuning tuning) {
        // An inertia of 1 carries nothing; 0 carries the full motion.
        this.linearCarry = 1.0 - tuning.linearInertia();
        this.angularCarry = 1.0 - tuning.angularInertia();
    }

    /**
     * Partially carries the free particles from one body pose into another. The
     * particles rotate around the new pivot; the carried shift is subtracted from their
     * previous positions only, so it acts as velocity.
     *
     * @param cloth the simulated cloth
     * @param from the pose the cloth was simulated in
     * @param to the pose the following steps use
     * @param velocityChange the change of the anchor velocity
     * @param timeStep one iteration's timestep in seconds
     */
    void apply(
            @NotNull Cloth cloth,
            @NotNull AnchorFrame from,
            @NotNull AnchorFrame to,
            @NotNull Vec3d velocityChange,
            double timeStep
    ) {
        Mat3 rotation = this.partialRotation(from, to);
        Vec3d pivot = to.origin();
        Vec3d shift = velocityChange.scale(this.linearCarry * timeStep);
        // Starting at 2 leaves the first two points as they are.
        for (int point = Cloth.FIRST_FREE_POINT; point < cloth.getPointCount(); point++) {
            Vec3d position = cloth.positionOf(point);
            Vec3d previous = cloth.previousPositionOf(point);
            // Current and previous positions are both rotated, so the existing velocity turns with
            // the body.
            cloth.setPosition(point, pivot.add(rotation.transform(position.subtract(pivot))));
            // Only the previous position gets the shift, adding linearCarry times velocityChange
            // as velocity. Example: carry 0.4 and a change of (1, 0, 0) add 0.4 along X.
            cloth.setPreviousPosition(point, pivot.add(rotation.transform(previous.subtract(pivot))).subtract(shift));
        }
    }

    /** The carried fraction of the body's rotation between the two frames. */
    private Mat3 partialRotation(AnchorFrame from, AnchorFrame to) {
        // The world-space rotation that takes the old frame onto the new one.
        Quaternion delta = Quaternion.fromRotation(to.orientation().multiply(from.orientation().transpose()));
        // A carry of 0 gives no rotation, and 1 gives the full delta.
        return Quaternion.slerp(Quaternion.IDENTITY, delta, this.angularCarry).toRotation();
    }
}
