package de.evriro.smoothcapes.physics;

import org.jetbrains.annotations.NotNull;

/**
 * Rigid transform between body-part spaces of the player model.
 *
 * @param rotation    rotation of the source part's axes in the target part's axes
 * @param translation offset of the source part's origin, in the target part's axes
 */
record ModelTransform(@NotNull Mat3 rotation, @NotNull Vec3d translation) {
}
