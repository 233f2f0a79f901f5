package de.evriro.smoothcapes.physics;

import lombok.Builder;

/**
 * Snapshot of the wearer's state as read by the cape physics.
 */
@Builder(toBuilder = true)
public record BodyPose(double x, double y, double z, double bodyYaw, boolean crouching, double swimAmount,
                       double xRot, boolean inWater, boolean visuallySwimming, boolean sleeping, double entityScale,
                       boolean hasChestplate, boolean fallFlying, double fallFlyingScale, boolean autoSpinAttack,
                       double flyingYRot) {}
