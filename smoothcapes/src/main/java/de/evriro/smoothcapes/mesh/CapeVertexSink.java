package de.evriro.smoothcapes.mesh;

/**
 * Receiver of cape geometry vertices. Decouples the mesh math from any render API:
 * vertices are emitted one by one in draw order.
 */
@FunctionalInterface
public interface CapeVertexSink {
    /**
     * Consumer of a single cape vertex.
     *
     * @param x local x position
     * @param y local y position
     * @param z local z position
     * @param u normalized texture coordinate
     * @param v normalized texture coordinate
     * @param nx unit surface normal x
     * @param ny unit surface normal y
     * @param nz unit surface normal z
     */
    void vertex(float x, float y, float z, float u, float v, float nx, float ny, float nz);
}
