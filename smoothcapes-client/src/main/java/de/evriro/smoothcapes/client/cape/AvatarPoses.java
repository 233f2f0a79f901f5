package de.evriro.smoothcapes.client.cape;

import de.evriro.smoothcapes.physics.BodyPose;

import lombok.experimental.UtilityClass;

import net.minecraft.class_11890;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_3532;
import net.minecraft.class_4050;

import org.jetbrains.annotations.NotNull;

/**
 * Reads avatar state into the {@link BodyPose} a capture needs. Works on any
 * {@link class_11890}, not only players.
 */
@UtilityClass
class AvatarPoses {
    /** Elytra flying ramps in over this many ticks. */
    private static final float FULL_GLIDE_TICKS = 10;

    /**
     * Squared horizontal length at or below which a vector has no usable direction to normalize.
     */
    private static final float MIN_HORIZONTAL_LENGTH_SQR = 1.0E-5f;

    /** Cap on how far a rider's head may turn from the body. */
    private static final float MAX_RIDER_HEAD_TURN = 85;

    /**
     * Past this absolute head turn (capped at {@link #MAX_RIDER_HEAD_TURN}) the body
     * swings partly towards the head.
     */
    private static final float RIDER_BODY_FOLLOW_THRESHOLD = 50;

    /**
     * Fraction of the capped head turn added back to the body yaw once the turn passes the
     * threshold.
     */
    private static final float RIDER_BODY_FOLLOW_SHARE = 0.2F;

    /**
     * Captures the avatar's current position, orientation and state.
     */
    static @NotNull BodyPose capture(@NotNull class_11890 player) {
        var pose = BodyPose.builder()
                .x(player.method_23317())
                .y(player.method_23318())
                .z(player.method_23321())

                .bodyYaw(bodyYaw(player))
                .crouching(player.method_18276())
                .swimAmount(player.method_6024(CapeTicker.END_OF_TICK))
                .xRot(player.method_36455())
                .inWater(player.method_5799())
                .visuallySwimming(player.method_20232())
                .sleeping(player.method_41328(class_4050.field_18078))
                .entityScale(player.method_55693())
                .hasChestplate(CapeEquipment.hasChestplate(player.method_6118(class_1304.field_6174)))
                .autoSpinAttack(player.method_6123());

        if (player.method_6128()) {
            pose.fallFlying(true)
                    .fallFlyingScale(AvatarPoses.fallFlyingScale(player))
                    .flyingYRot(AvatarPoses.flyingYRot(player));
        }

        return pose.build();
    }

    private static float fallFlyingScale(class_11890 player) {
        // Example: a value of 4 gives (4 + 1)^2 / 100 = 0.25. A value of 9 or more reaches the
        // clamp at 1.
        float scale = player.method_6003() + CapeTicker.END_OF_TICK;
        return class_3532.method_15363((scale * scale) / (FULL_GLIDE_TICKS * FULL_GLIDE_TICKS), 0.0f, 1.0f);
    }

    /**
     * The bank turn while gliding: the angle between the horizontal velocity and the
     * horizontal gaze, signed by which side the gaze is on. Zero when either is too short.
     */
    private static double flyingYRot(class_11890 player) {
        var look = player.method_5828(CapeTicker.END_OF_TICK);
        var movement = player.method_18798();
        if (movement.method_37268() <= MIN_HORIZONTAL_LENGTH_SQR
                || look.method_37268() <= MIN_HORIZONTAL_LENGTH_SQR) {
            return 0;
        }

        // Dot product of the normalized horizontal directions, which is the cosine of the angle
        // between movement and gaze.
        var cosine = movement.method_61890().method_1029().method_1026(look.method_61890().method_1029());
        // Y component of the horizontal cross product. Its sign tells which side of the movement
        // the gaze lies on.
        var side = movement.field_1352 * look.field_1350 - movement.field_1350 * look.field_1352;

        // Math.min keeps acos from NaN when rounding pushes the cosine past 1. Math.abs limits the
        // angle to 0..pi/2, so gazing straight against the movement gives 0.
        return (float) (Math.signum(side) * Math.acos(Math.min(1, Math.abs(cosine))));
    }

    /**
     * The yaw for a rider: the body trails the head ({@link #MAX_RIDER_HEAD_TURN} caps the
     * turn, and past {@link #RIDER_BODY_FOLLOW_THRESHOLD} the body swings over by
     * {@link #RIDER_BODY_FOLLOW_SHARE} of it). Avatars not riding a living mount use the
     * body yaw directly.
     */
    private static float bodyYaw(class_11890 player) {
        if (player.method_5854() instanceof class_1309 mount) {
            var headYaw = player.method_5791();
            var headTurn = class_3532.method_15363(
                    class_3532.method_15393(headYaw - mount.field_6283),
                    -MAX_RIDER_HEAD_TURN, MAX_RIDER_HEAD_TURN);
            var bodyYaw = headYaw - headTurn;
            // Example: mount yaw 0, head yaw 100. The turn is capped at 85, the body starts at 15
            // and adds 85 * 0.2 = 17, giving 32. Head yaw 40 stays under the threshold, giving
            // body yaw 0.
            if (Math.abs(headTurn) > RIDER_BODY_FOLLOW_THRESHOLD) bodyYaw += headTurn * RIDER_BODY_FOLLOW_SHARE;
            return bodyYaw;
        }
        return player.field_6283;
    }
}
