/* Stand-in for the game's model part: a pivot in pixels and a rotation in radians. */
package net.minecraft;

import org.joml.Quaternionf;

public final class class_630 {
    public float x, y, z;
    public float xRot, yRot, zRot;

    /** Moves the pose to this part's pivot and turns it. */
    public void method_22703(class_4587 poseStack) {
        poseStack.method_46416(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) {
            poseStack.rotate(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }
}
