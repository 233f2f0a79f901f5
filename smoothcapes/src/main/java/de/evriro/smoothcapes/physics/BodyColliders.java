package de.evriro.smoothcapes.physics;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;

/**
 * Body contour colliders for the cape simulation: a torso plane and a leg plane, each
 * carried through its own cape transform.
 */
@UtilityClass
class BodyColliders {
    /** Slope of the torso plane along Y, one unit per 24. */
    private static final double TORSO_DRAPE_SLOPE = 2.0 / 48.0;

    /**
     * Builds the torso and leg colliders for one frame.
     *
     * @param crouching whether the crouch lean is active this frame
     * @param hasChestplate whether a chestplate pushes the torso surface out
     * @param capeToBody transform for the torso collider
     * @param capeToRoot transform for the leg collider
     */
    @Contract(pure = true)
    static @Unmodifiable @NotNull List<PlaneCollider> create(
            boolean crouching,
            boolean hasChestplate,
            @NotNull ModelTransform capeToBody,
            @NotNull ModelTransform capeToRoot
    ) {
        // A chestplate pushes the torso plane out by one pixel.
        double frontDepth = PlayerModelGeometry.TORSO_BACK_Z + (hasChestplate ? PlayerModelGeometry.CHESTPLATE_THICKNESS : 0.0);
        Vec3d torsoNormal = new Vec3d(0.0, -TORSO_DRAPE_SLOPE, 1.0).normalize();
        PlaneCollider torso = new PlaneCollider(
                torsoNormal,
                frontDepth * torsoNormal.z(),
                Vec3d.UNIT_Y,
                Double.NEGATIVE_INFINITY,
                PlayerModelGeometry.TORSO_LENGTH
        );
        // A crouch pushes the leg plane four pixels further back.
        double legDepth = 2.5 + (crouching ? PlayerModelGeometry.CROUCH_LEG_SHIFT_Z : 0.0);
        PlaneCollider legs = new PlaneCollider(
                Vec3d.UNIT_Z,
                legDepth,
                Vec3d.UNIT_Y,
                PlayerModelGeometry.HIP_Y,
                Double.POSITIVE_INFINITY
        );
        // Each collider is mapped through its own transform, the torso with capeToBody and the
        // legs with capeToRoot.
        return List.of(torso.inChildSpace(capeToBody), legs.inChildSpace(capeToRoot));
    }
}
