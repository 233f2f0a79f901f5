package de.evriro.smoothcapes.mesh;

import org.jetbrains.annotations.NotNull;

/**
 * Extrudes a flat deformation surface into a closed, vanilla-textured cape panel: front
 * and back faces plus top (neck), bottom (hem) caps, and the two side edges as wrapped
 * strips. The texel map follows vanilla's compact cape layout.
 */
public final class CapeMeshBuilder {
    /** Half of the cape thickness. */
    private static final float HALF_THICKNESS = 0.5f;

    /** V range of the front and back faces, in texels. */
    private static final float FACE_V_TOP = 1f;
    /**
     * The faces run from V 1 to V 17, so a row's V is 1 plus its share of these 16 texels.
     */
    private static final float FACE_V_LENGTH = 16f;

    // Vanilla compact cape layout (64x32), texel units.
    private static final float OUTER_U0 = 11f, OUTER_U1 = 1f, INNER_U0 = 12f, INNER_U1 = 22f;
    /**
     * Each side edge is one texel wide, between the inner and outer face's U at that side.
     */
    private static final float EDGE0_INNER_U = 12f, EDGE0_OUTER_U = 11f;
    private static final float EDGE1_INNER_U = 0f, EDGE1_OUTER_U = 1f;
    /**
     * Both caps run U from high to low, the same direction as the outer face.
     */
    private static final float TOP_U0 = 11f, TOP_U1 = 1f, BOTTOM_U0 = 21f, BOTTOM_U1 = 11f;
    /** V of the cap vertices on the inner and the outer face. */
    private static final float CAP_INNER_V = 0f, CAP_OUTER_V = 1f;

    private final int rows;
    private final CapeUvLayout uvLayout;
    private final CapeVertexSink sink;
    private final Vec[] outer; // surface + 0.5 * normal
    private final Vec[] inner; // surface - 0.5 * normal
    private final Vec[] outerNormal; // surface normal
    private final Vec[] innerNormal; // negated surface normal
    private final Vec[] edgeNormal; // side normals, pointing away from the panel along the span
    private final Vec[] bottomCapNormal; // hem cap normals, negated for the neck cap

    private CapeMeshBuilder(CapeSurface surface, CapeUvLayout uvLayout, CapeVertexSink sink) {
        this.rows = surface.getRows();
        this.uvLayout = uvLayout;
        this.sink = sink;

        // Two shape vertices per row, stored row-major as in vertexIndex.
        int vertexCount = rows * CapeSurface.COLUMNS;
        this.outer = new Vec[vertexCount];
        this.inner = new Vec[vertexCount];
        this.outerNormal = new Vec[vertexCount];
        this.innerNormal = new Vec[vertexCount];
        this.edgeNormal = new Vec[vertexCount];
        this.bottomCapNormal = new Vec[vertexCount];

        // One span axis per row, shared by both columns. It falls back to +X when a row's two
        // points coincide.
        for (int row = 0; row < rows; row++) {
            // Local span axis: direction across the row, from column 0 to column 1.
            Vec spanAxis = midSurfacePoint(surface, row, 1)
                    .minus(midSurfacePoint(surface, row, 0))
                    .normalizedOr(Vec.UNIT_X);
            for (int column = 0; column < CapeSurface.COLUMNS; column++) {
                shapeVertex(surface, row, column, spanAxis);
            }
        }
    }

    /**
     * Emits the extruded mesh of the given surface into the sink.
     *
     * @param surface deformed flat panel to extrude
     * @param uvLayout mapping from texel UVs to the target texture sheet
     * @param sink receiver of the finished solid vertices
     */
    public static void build(@NotNull CapeSurface surface, @NotNull CapeUvLayout uvLayout, @NotNull CapeVertexSink sink) {
        new CapeMeshBuilder(surface, uvLayout, sink).emitMesh();
    }

    /**
     * Computes the extruded positions and the face, edge and cap normals of one shape
     * vertex.
     */
    private void shapeVertex(CapeSurface surface, int row, int column, Vec spanAxis) {
        Vec mid = midSurfacePoint(surface, row, column);
        // Central difference, clamped at the ends: row 0 uses rows 1 and 0, the last row uses
        // itself and the row above.
        Vec tangentDown = midSurfacePoint(surface, Math.min(row + 1, rows - 1), column)
                .minus(midSurfacePoint(surface, Math.max(row - 1, 0), column))
                .normalizedOr(Vec.UNIT_Y);
        // The outer side is the side span × down points to. With both fallbacks this is +X × +Y =
        // +Z, the same as its own fallback.
        Vec normal = spanAxis.cross(tangentDown).normalizedOr(Vec.UNIT_Z);

        int index = vertexIndex(row, column);
        this.outer[index] = mid.plus(normal.scale(HALF_THICKNESS));
        this.inner[index] = mid.minus(normal.scale(HALF_THICKNESS));
        this.outerNormal[index] = normal;
        this.innerNormal[index] = normal.negated();
        // For an orthonormal span, down and normal, normal × down is -span and down × normal is
        // +span. So column 0 faces away on one side and column 1 on the other. The fallbacks -X
        // and +X keep that split.
        this.edgeNormal[index] = column == 0 ? normal.cross(tangentDown).normalizedOr(Vec.UNIT_X.negated()) : tangentDown.cross(normal)
                .normalizedOr(Vec.UNIT_X);
        // normal × span equals the down tangent, so this points past the hem. Its fallback, +Y,
        // matches the down fallback.
        this.bottomCapNormal[index] = normal.cross(spanAxis).normalizedOr(Vec.UNIT_Y);
    }

    /** Emits the body strips, then the top cap at the neck and the bottom cap at the hem. */
    private void emitMesh() {
        // CapeSurface.copyOf requires at least two rows, so there is always at least one strip.
        int bottomRow = rows - 1;
        for (int row = 0; row < bottomRow; row++) {
            emitStrip(row);
        }
        emitTopCap();
        emitBottomCap(bottomRow);
    }

    /**
     * Four quads spanning the gap between two panel rows: outer face, inner face and the
     * two side edges.
     */
    private void emitStrip(int row) {
        float vTop = faceV(row);
        float vBottom = faceV(row + 1);
        int topLeft = vertexIndex(row, 0), topRight = vertexIndex(row, 1);
        int bottomLeft = vertexIndex(row + 1, 0), bottomRight = vertexIndex(row + 1, 1);

        // Outer U runs 11 to 1. The inner face below lists its corners in reverse order, starting
        // top-right, so the two faces wind opposite ways.
        emitVertex(this.outer, this.outerNormal, topLeft, OUTER_U0, vTop);
        emitVertex(this.outer, this.outerNormal, topRight, OUTER_U1, vTop);
        emitVertex(this.outer, this.outerNormal, bottomRight, OUTER_U1, vBottom);
        emitVertex(this.outer, this.outerNormal, bottomLeft, OUTER_U0, vBottom);

        emitVertex(this.inner, this.innerNormal, topRight, INNER_U1, vTop);
        emitVertex(this.inner, this.innerNormal, topLeft, INNER_U0, vTop);
        emitVertex(this.inner, this.innerNormal, bottomLeft, INNER_U0, vBottom);
        emitVertex(this.inner, this.innerNormal, bottomRight, INNER_U1, vBottom);

        // Edges reuse the face positions at one column, paired inner and outer, with the side's
        // edge normal.
        emitVertex(this.inner, this.edgeNormal, topLeft, EDGE0_INNER_U, vTop);
        emitVertex(this.outer, this.edgeNormal, topLeft, EDGE0_OUTER_U, vTop);
        emitVertex(this.outer, this.edgeNormal, bottomLeft, EDGE0_OUTER_U, vBottom);
        emitVertex(this.inner, this.edgeNormal, bottomLeft, EDGE0_INNER_U, vBottom);

        emitVertex(this.outer, this.edgeNormal, topRight, EDGE1_OUTER_U, vTop);
        emitVertex(this.inner, this.edgeNormal, topRight, EDGE1_INNER_U, vTop);
        emitVertex(this.inner, this.edgeNormal, bottomRight, EDGE1_INNER_U, vBottom);
        emitVertex(this.outer, this.edgeNormal, bottomRight, EDGE1_OUTER_U, vBottom);
    }

    /** Seals the neck, using the hem cap normals flipped upward. */
    private void emitTopCap() {
        int left = vertexIndex(0, 0), right = vertexIndex(0, 1);
        Vec normalLeft = this.bottomCapNormal[left].negated();
        Vec normalRight = this.bottomCapNormal[right].negated();
        // The corner order is the exact reverse of the bottom cap's, matching its negated normal.
        emitVertex(this.inner[left], normalLeft, TOP_U0, CAP_INNER_V);
        emitVertex(this.inner[right], normalRight, TOP_U1, CAP_INNER_V);
        emitVertex(this.outer[right], normalRight, TOP_U1, CAP_OUTER_V);
        emitVertex(this.outer[left], normalLeft, TOP_U0, CAP_OUTER_V);
    }

    /** Seals the hem with the quad between the last row's outer and inner points. */
    private void emitBottomCap(int bottomRow) {
        int left = vertexIndex(bottomRow, 0), right = vertexIndex(bottomRow, 1);
        emitVertex(this.outer, this.bottomCapNormal, left, BOTTOM_U0, CAP_OUTER_V);
        emitVertex(this.outer, this.bottomCapNormal, right, BOTTOM_U1, CAP_OUTER_V);
        emitVertex(this.inner, this.bottomCapNormal, right, BOTTOM_U1, CAP_INNER_V);
        emitVertex(this.inner, this.bottomCapNormal, left, BOTTOM_U0, CAP_INNER_V);
    }

    /** Maps a row onto the faces' V range, 1 to 17 texels. */
    private float faceV(int row) {
        // rows - 1 is at least 1, so the division is defined. Example: 5 rows, row 2 gives 1 + 16
        // * 2 / 4 = 9.
        return FACE_V_TOP + (FACE_V_LENGTH * row) / (rows - 1);
    }

    private void emitVertex(Vec[] positions, Vec[] normals, int index, float texelU, float texelV) {
        emitVertex(positions[index], normals[index], texelU, texelV);
    }

    private void emitVertex(Vec position, Vec normal, float texelU, float texelV) {
        // The layout converts texel UVs to normalized UVs here, at the last step.
        this.sink.vertex(position.x, position.y, position.z, this.uvLayout.u(texelU), this.uvLayout.v(texelV),
                normal.x, normal.y, normal.z);
    }

    private static int vertexIndex(int row, int column) {
        // Example: row 3, column 1 gives 3 * 2 + 1 = 7.
        return row * CapeSurface.COLUMNS + column;
    }

    private static Vec midSurfacePoint(CapeSurface surface, int row, int column) {
        return new Vec(surface.x(row, column), surface.y(row, column), surface.z(row, column));
    }

    /** Immutable 3D vector used while building. */
    private record Vec(float x, float y, float z) {
        static final Vec UNIT_X = new Vec(1f, 0f, 0f);
        static final Vec UNIT_Y = new Vec(0f, 1f, 0f);
        static final Vec UNIT_Z = new Vec(0f, 0f, 1f);
        static final float MIN_NORMALIZABLE_LENGTH = 1.0E-6f;

        Vec plus(Vec other) {
            return new Vec(x + other.x, y + other.y, z + other.z);
        }

        Vec minus(Vec other) {
            return new Vec(x - other.x, y - other.y, z - other.z);
        }

        Vec scale(float factor) {
            return new Vec(x * factor, y * factor, z * factor);
        }

        Vec negated() {
            return new Vec(-x, -y, -z);
        }

        Vec cross(Vec other) {
            return new Vec(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
        }

        /** Unit vector, or the fallback for degenerate (collapsed row) directions. */
        Vec normalizedOr(Vec fallback) {
            float length = (float) Math.sqrt(x * x + y * y + z * z);
            // A NaN length fails both tests. Near-zero or infinite lengths also take the fallback
            // instead of dividing.
            return length > MIN_NORMALIZABLE_LENGTH && Float.isFinite(length) ? scale(1f / length) : fallback;
        }
    }
}
