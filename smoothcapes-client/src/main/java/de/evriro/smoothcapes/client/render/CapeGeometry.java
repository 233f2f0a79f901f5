/*
 * Turns one cape snapshot into vertices. CapeMeshBuilder.build walks the surface with the given UV
 * layout and calls back once per vertex with a position in pixels, a UV and a normal. Each
 * position is scaled to blocks and moved by the pose's matrix, and each normal is turned by the
 * pose. The result is written to the consumer with the record's fixed color and light.
 * SmoothCapeLayer submits one instance for the cape itself and, for outlined avatars, a second one
 * with the outline color.
 */
package de.evriro.smoothcapes.client.render;

import de.evriro.smoothcapes.mesh.CapeMeshBuilder;
import de.evriro.smoothcapes.mesh.CapeSurface;
import de.evriro.smoothcapes.mesh.CapeUvLayout;

import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Submitted mesh for one cape snapshot: emits the surface's vertices in the pose's space with a
 * fixed color and light.
 */
record CapeGeometry(
    @NotNull CapeSurface surface,
    @NotNull CapeUvLayout uvLayout,
    int color,
    int lightCoords
) implements class_11659.class_11660 {

    /**
     * Mesh positions arrive in pixels, so a vertex at x = 8 becomes 0.5 blocks before the pose
     * transform.
     */
    private static final float PIXELS_PER_BLOCK = 16f;

    @Override
    public void render(@NotNull class_4587.class_4665 last, @NotNull class_4588 consumer) {
        // Both vectors are reused for every vertex of one render call, and each transform
        // overwrites them. This is fine because their components are read out into the consumer
        // call before the next vertex arrives.
        var position = new Vector3f();
        var normal = new Vector3f();
        CapeMeshBuilder.build(surface, uvLayout, (
            x,
            y,
            z,
            u,
            v,
            normalX,
            normalY,
            normalZ
        ) -> {
            last.method_23761().transformPosition(x / PIXELS_PER_BLOCK, y / PIXELS_PER_BLOCK, z / PIXELS_PER_BLOCK, position);
            // Normals are transformed apart from positions and are not scaled, since only
            // direction matters for lighting.
            last.method_56820(normalX, normalY, normalZ, normal);
            consumer.method_23919(
                position.x(),
                position.y(),
                position.z(),
                color,
                u,
                v,
                class_4608.field_21444,
                lightCoords,
                normal.x(),
                normal.y(),
                normal.z()
            );
        });
    }
}
