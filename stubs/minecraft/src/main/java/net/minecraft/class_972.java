/* Stand-in for the game's own cape layer: a 10x16x1 pixel box behind the body, on the skin's cape texture. */
package net.minecraft;

public class class_972 extends class_3887<class_10055, class_591> {
    private final class_10201 equipmentAssets;

    public class_972(class_3883<class_10055, class_591> parent, class_10201 equipmentAssets) {
        super(parent);
        this.equipmentAssets = equipmentAssets;
    }

    @Override
    public void method_4199(class_4587 poseStack, class_11659 submitNodeCollector, int lightCoords, class_10055 state, float yRot, float xRot) {
        method_4177(poseStack, submitNodeCollector, lightCoords, state, yRot, xRot);
    }

    private void method_4177(class_4587 poseStack, class_11659 submitNodeCollector, int lightCoords, class_10055 state, float yRot, float xRot) {
        class_12079.class_12081 cape = state.field_53520.comp_1627();
        if (state.field_53333 || !state.field_53532 || cape == null || hasWings(state.field_53418)) {
            return;
        }
        // Unlike the game's cape layer, which poses a cape model from the state's lean and flap
        // values so the cape swings with movement, this stub submits one fixed box behind the
        // body.
        poseStack.method_22903();
        method_17165().field_3391.method_22703(poseStack);
        poseStack.method_46416(0.0F, 0.0F, 2.0F / 16.0F);
        submitNodeCollector.method_73483(poseStack, class_1921.method_23572(cape.comp_3627()), (pose, consumer) -> box(pose, consumer, lightCoords));
        poseStack.method_22909();
    }

    private boolean hasWings(class_1799 chest) {
        class_10192 equippable = chest.method_58694(class_9334.field_54196);
        return equippable != null && equippable.comp_3176().isPresent()
                && !equipmentAssets.method_64087(equippable.comp_3176().get()).method_63996(class_10186.class_10190.field_54127).isEmpty();
    }

    /** The box x -5..5, y 0..16, z 0..1 pixels; each face with its part of the 64x32 cape sheet. */
    public static void box(class_4587.class_4665 pose, class_4588 consumer, int light) {
        float[][] faces = {
            // {x, y, z, u, v} for each of the four corners, in pixels and texels
            {5, 0, 1, 1, 1, -5, 0, 1, 11, 1, -5, 16, 1, 11, 17, 5, 16, 1, 1, 17},
            {-5, 0, 0, 12, 1, 5, 0, 0, 22, 1, 5, 16, 0, 22, 17, -5, 16, 0, 12, 17},
            {-5, 0, 1, 11, 1, -5, 0, 0, 12, 1, -5, 16, 0, 12, 17, -5, 16, 1, 11, 17},
            {5, 0, 0, 0, 1, 5, 0, 1, 1, 1, 5, 16, 1, 1, 17, 5, 16, 0, 0, 17},
            {5, 0, 0, 1, 0, -5, 0, 0, 11, 0, -5, 0, 1, 11, 1, 5, 0, 1, 1, 1},
            {5, 16, 1, 11, 0, -5, 16, 1, 21, 0, -5, 16, 0, 21, 1, 5, 16, 0, 11, 1},
        };
        float[][] normals = {{0, 0, 1}, {0, 0, -1}, {-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}};
        org.joml.Vector3f position = new org.joml.Vector3f();
        org.joml.Vector3f normal = new org.joml.Vector3f();
        for (int face = 0; face < faces.length; face++) {
            pose.method_56820(normals[face][0], normals[face][1], normals[face][2], normal);
            for (int corner = 0; corner < 4; corner++) {
                float[] f = faces[face];
                int i = corner * 5;
                pose.method_23761().transformPosition(f[i] / 16.0F, f[i + 1] / 16.0F, f[i + 2] / 16.0F, position);
                consumer.method_23919(position.x, position.y, position.z, 0xFFFFFFFF, f[i + 3] / 64.0F, f[i + 4] / 32.0F,
                        class_4608.field_21444, light, normal.x, normal.y, normal.z);
            }
        }
    }
}
