/* Stand-in for the game's render layer. */
package net.minecraft;

public abstract class class_3887<S, M> {
    private final class_3883<S, M> parent;

    protected class_3887(class_3883<S, M> parent) {
        this.parent = parent;
    }

    /** The parent's model. */
    public M method_17165() {
        return parent.method_4038();
    }

    /** Submits what the layer draws. */
    public abstract void method_4199(class_4587 poseStack, class_11659 submitNodeCollector, int lightCoords, S state, float yRot, float xRot);
}
