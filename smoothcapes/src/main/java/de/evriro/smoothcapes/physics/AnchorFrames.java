package de.evriro.smoothcapes.physics;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * Builds {@link AnchorFrame}s from captured body poses, composing the rotations in the
 * order of the entity's render pose stack.
 */
@UtilityClass
public class AnchorFrames {
    private static final double HALF_TURN_DEGREES = 180.0;

    /** Pitch of a body lying flat, in degrees. */
    private static final double PRONE_PITCH_DEGREES = -90.0;

    /** Mirror applied after the entity rotation, a half turn around Z. */
    private static final Mat3 MIRROR = Mat3.scale(-1.0, -1.0, 1.0);

    /** Shift of the body while visually swimming. */
    private static final Vec3d SWIM_SHIFT = new Vec3d(0.0, -1.0, 0.3);

    /** Model root origin in block units. */
    private static final Vec3d MODEL_ROOT_OFFSET = new Vec3d(0.0, -PlayerModelGeometry.MODEL_Y_OFFSET, 0.0);

    /** Cape pivot in body-model pixel units. */
    private static final Vec3d CAPE_PIVOT = new Vec3d(0.0, 0.0, PlayerModelGeometry.CAPE_PIVOT_Z);

    /**
     * Builds the frame for one body pose: cape pivot from the crouch lean and chestplate,
     * entity rotation from body yaw and flight or swim tilt, and the origin from the feet
     * position.
     *
     * @param pose the captured body state
     * @return the anchor frame for this step
     */
    @Contract(pure = true)
    public static @NotNull AnchorFrame fromPose(@NotNull BodyPose pose) {
        boolean crouching = pose.crouching();
        // A crouch leans the cape frame by 0.5 radians around X.
        Mat3 bodyRotation = crouching ? Mat3.rotationX(PlayerModelGeometry.CROUCH_BODY_PITCH) : Mat3.IDENTITY;

        boolean hasChestplate = pose.hasChestplate();
        Vec3d chestOffset = hasChestplate ? PlayerModelGeometry.CHESTPLATE_CAPE_OFFSET : Vec3d.ZERO;

        // The torso collider follows capeToBody and the leg collider follows capeToRoot.
        ModelTransform capeToBody = capeToBody(bodyRotation, chestOffset);
        ModelTransform capeToRoot = capeToRoot(bodyRotation, chestOffset, crouching);

        // Entity stack: Y(180 - bodyYaw), [flight or swim tilt], mirror.
        Mat3 entityRotation = Mat3.rotationY(Math.toRadians(HALF_TURN_DEGREES - pose.bodyYaw())).multiply(bodyTilt(pose));
        // MIRROR is the rightmost factor, so it acts on vectors before the entity rotation.
        Mat3 rootToEntity = entityRotation.multiply(MIRROR);

        // Swimming only counts while not fall-flying.
        boolean swimming = !pose.fallFlying() && pose.swimAmount() > 0.0;
        Vec3d origin = origin(pose, entityRotation, rootToEntity, capeToRoot.translation(), swimming);

        // The crouch lean acts first, then the mirror and the entity rotation.
        Mat3 capeToWorld = rootToEntity.multiply(bodyRotation);
        // Normalized because AnchorFrame expects unit axes.
        Vec3d axisX = capeToWorld.column(0).normalize();
        Vec3d axisY = capeToWorld.column(1).normalize();
        Vec3d axisZ = capeToWorld.column(2).normalize();

        // A scale of 1 gives 0.9375 / 16 = 0.05859375 blocks per pixel. A scale of 0 makes
        // AnchorFrame throw.
        double blocksPerPixel = pose.entityScale() * PlayerModelGeometry.MODEL_SCALE / PlayerModelGeometry.PIXELS_PER_BLOCK;
        List<PlaneCollider> colliders = BodyColliders.create(crouching, hasChestplate, capeToBody, capeToRoot);

        return new AnchorFrame(origin, axisX, axisY, axisZ, blocksPerPixel, colliders, pose.sleeping());
    }

    /** Cape pivot in body-model pixels with the chestplate offset applied. */
    private static ModelTransform capeToBody(Mat3 bodyRotation, Vec3d chestOffset) {
        // The transpose undoes the lean, so the chestplate offset ends up in unrotated body
        // pixels.
        Vec3d translation = CAPE_PIVOT.add(bodyRotation.transpose().transform(chestOffset));
        return new ModelTransform(Mat3.IDENTITY, translation);
    }

    /** Cape pivot in model-root pixels: chestplate offset, crouch pivot and the rotated cape pivot. */
    private static ModelTransform capeToRoot(Mat3 bodyRotation, Vec3d chestOffset, boolean crouching) {
        // When crouching, the body pivot sits 3.2 pixels down the Y axis.
        Vec3d bodyPivot = new Vec3d(0.0, crouching ? PlayerModelGeometry.CROUCH_BODY_DROP : 0.0, 0.0);
        Vec3d translation = chestOffset.add(bodyPivot).add(bodyRotation.transform(CAPE_PIVOT));
        return new ModelTransform(bodyRotation, translation);
    }

    /** Render origin: feet position with the sneak sink, then the rotated cape root pixels. */
    private static Vec3d origin(
            BodyPose pose,
            Mat3 entityRotation,
            Mat3 rootToEntity,
            Vec3d pivotInRootPixels,
            boolean swimming
    ) {
        double entityScale = pose.entityScale();
        Vec3d swimShift = swimming && pose.visuallySwimming() ? SWIM_SHIFT : Vec3d.ZERO;
        // A crouch sinks the feet by 0.125 blocks per unit of entity scale.
        Vec3d renderOffset = new Vec3d(0.0, pose.crouching() ? -entityScale * PlayerModelGeometry.CROUCH_RENDER_DROP : 0.0, 0.0);

        Vec3d feet = new Vec3d(pose.x(), pose.y(), pose.z()).add(renderOffset);

        // The swim shift is applied in entity space, the pivot through the model root transform and scale.
        Vec3d pivotInRootBlocks = pivotInRootPixels.scale(1.0 / PlayerModelGeometry.PIXELS_PER_BLOCK).add(MODEL_ROOT_OFFSET);
        // The 0.9375 model scale applies to the pivot but not to the swim shift.
        Vec3d pivotInEntity = entityRotation.transform(swimShift)
                .add(rootToEntity.transform(pivotInRootBlocks.scale(PlayerModelGeometry.MODEL_SCALE)));

        // Both the swim shift and the pivot scale with the entity, the feet position does not.
        return feet.add(pivotInEntity.scale(entityScale));
    }

    /**
     * Extra entity stack rotations: fall-flying pitches around X, skipped while
     * spin-attacking, then turns around Y; otherwise swimming pitches the body around X.
     */
    private static Mat3 bodyTilt(BodyPose pose) {
        if (pose.fallFlying()) {
            // A spin attack drops only the pitch; the Y turn below still applies.
            Mat3 pitch = pose.autoSpinAttack()
                    ? Mat3.IDENTITY
                    : Mat3.rotationX(Math.toRadians(pose.fallFlyingScale() * (PRONE_PITCH_DEGREES - pose.xRot())));
            // flyingYRot is used as radians as given, unlike the degree angles above.
            return pitch.multiply(Mat3.rotationY(pose.flyingYRot()));
        }
        return Mat3.rotationX(Math.toRadians(swimPitch(pose)));
    }

    /** Swim pitch in degrees, scaled by the swim amount. */
    private static double swimPitch(BodyPose pose) {
        // Zero pitch whenever the swim amount is not positive.
        if (pose.swimAmount() <= 0.0) {
            return 0.0;
        }
        // In water the pitch follows xRot; out of water it is flat. Example: swim amount 0.5 out
        // of water gives -45 degrees.
        double target = pose.inWater() ? PRONE_PITCH_DEGREES - pose.xRot() : PRONE_PITCH_DEGREES;
        return pose.swimAmount() * target;
    }
}
