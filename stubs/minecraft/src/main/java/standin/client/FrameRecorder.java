/*
 * The stand-in client's renderer output: records what each layer submits and reads the figures back
 * from the vertices, in pixels of the layer's model space.
 */
package standin.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11659;
import net.minecraft.class_1921;
import net.minecraft.class_4587;

final class FrameRecorder implements class_11659 {
    private static final float PIXELS = 16.0F;

    String layer;
    final List<String> lines = new ArrayList<>();

    @Override
    public void method_73483(class_4587 poseStack, class_1921 renderType, class_11660 geometry) {
        List<float[]> vertices = new ArrayList<>();
        geometry.render(poseStack.method_23760(),
                (x, y, z, color, u, v, overlay, light, nx, ny, nz) -> vertices.add(new float[] {x, y, z, v}));
        lines.add(String.format(Locale.ROOT, "%s %s %s vertices=%d hem=%s",
                layer, renderType.name(), renderType.texture(), vertices.size(), hem(vertices)));
    }

    /** Middle of the hem: the mean of the vertices on the faces' last texel row. */
    private static String hem(List<float[]> vertices) {
        float lastRow = Float.NEGATIVE_INFINITY;
        for (float[] vertex : vertices) {
            lastRow = Math.max(lastRow, vertex[3]);
        }
        double x = 0, y = 0, z = 0;
        int count = 0;
        for (float[] vertex : vertices) {
            if (vertex[3] >= lastRow - 1.0E-4F) {
                x += vertex[0];
                y += vertex[1];
                z += vertex[2];
                count++;
            }
        }
        return count == 0 ? "none" : String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", x / count * PIXELS, y / count * PIXELS, z / count * PIXELS);
    }
}
