/* Stand-in for the game's submit node collector. */
package net.minecraft;

public interface class_11659 {
    /** Submits custom geometry drawn with a render type. */
    void method_73483(class_4587 poseStack, class_1921 renderType, class_11660 geometry);

    /** Geometry that emits its vertices. */
    interface class_11660 {
        void render(class_4587.class_4665 pose, class_4588 consumer);
    }
}
