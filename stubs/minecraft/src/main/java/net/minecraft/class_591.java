/* Stand-in for the game's player model: the root and the body, posed from the render state. */
package net.minecraft;

public final class class_591 {
    private static final float CROUCH_BODY_PITCH = 0.5F;
    private static final float CROUCH_BODY_DROP = 3.2F;

    private final class_630 root = new class_630();
    /** Body. */
    public final class_630 field_3391 = new class_630();

    /** Root. */
    public class_630 method_63512() {
        return root;
    }

    public void setupAnim(class_10055 state) {
        field_3391.xRot = state.crouching ? CROUCH_BODY_PITCH : 0.0F;
        field_3391.y = state.crouching ? CROUCH_BODY_DROP : 0.0F;
    }
}
