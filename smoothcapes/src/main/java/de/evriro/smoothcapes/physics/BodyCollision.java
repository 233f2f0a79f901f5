package de.evriro.smoothcapes.physics;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Keeps {@link Cloth} points out of the body colliders and below the lift cone, working in anchor-local space. */
final class BodyCollision {

    /** Distance in pixels that cloth points are kept outside of each collider plane. */
    private static final double HALF_THICKNESS = 0.5;

    /** How far outside the kept distance a point still counts as touching a plane. */
    private static final double CONTACT_TOLERANCE = 0.05;

    /**
     * Below this length a direction is treated as zero, so it is never divided by.
     */
    private static final double MIN_DIRECTION_LENGTH = 1e-9;

    /** Cos/sin of the maximum lift angle of the cape, measured from the anchor's y axis. */
    private final double cosMaxLift;
    private final double sinMaxLift;

    /** Share of the tangential contact motion that is removed, 0..1. */
    private final double friction;

    /** World-space push per point accumulated by the collider projection within the current substep. */
    private final double[] contactPush;

    private final LocalPoint local = new LocalPoint();

    BodyCollision(double maxLiftAngleDegrees, double friction, int segments) {
        double lift = Math.toRadians(maxLiftAngleDegrees);
        this.cosMaxLift = Math.cos(lift);
        this.sinMaxLift = Math.sin(lift);
        this.friction = friction;
        // Three doubles per point, addressed through Cloth.offsetOf. The cloth passed in later
        // must have been built with the same segment count.
        this.contactPush = new double[Cloth.pointCount(segments) * Cloth.COORDINATES];
    }

    void beginSubstep() {
        // Pushes are added with +=, so this must run before each substep's projection. Otherwise
        // resolveContact would subtract pushes from earlier substeps as well.
        Arrays.fill(contactPush, 0.0);
    }

    /** Pushes all free cloth points out of the colliders and into the lift cone, both in anchor space. */
    void project(@NotNull Cloth cloth, @NotNull AnchorFrame frame) {
        // The first two points are not moved here; only points from index 2 on are projected.
        for (int i = Cloth.FIRST_FREE_POINT; i < cloth.getPointCount(); i++) {
            projectPoint(cloth, i, frame, false);
        }
    }

    /** Like {@link #project} but also resolves contact: the previous position of a touching point is adjusted so the point follows the surface and its sliding motion is damped by friction. */
    void projectWithContact(@NotNull Cloth cloth, @NotNull AnchorFrame frame, @NotNull AnchorFrame previousFrame) {
        // Each point is resolved right after its own projection, while contactPush holds its push
        // for this substep.
        for (int i = Cloth.FIRST_FREE_POINT; i < cloth.getPointCount(); i++) {
            Contact contact = projectPoint(cloth, i, frame, true);
            if (contact != null) {
                resolveContact(cloth, i, contact, frame, previousFrame);
            }
        }
    }

    /** Moves an anchor-local point out of every applicable collider, in list order. */
    @Contract(pure = true)
    @NotNull
    static Vec3d outsideBody(@NotNull Vec3d local, @NotNull List<PlaneCollider> colliders) {
        Vec3d result = local;
        for (PlaneCollider collider : colliders) {
            // Depth is measured from the already pushed result, so a later collider can undo an
            // earlier push. List order matters.
            double depth = HALF_THICKNESS - collider.signedDistance(result);
            if (depth > 0.0 && collider.appliesTo(result)) {
                result = result.add(collider.normal().scale(depth));
            }
        }
        return result;
    }

    /** A cloth point touching a collider: its anchor-local position and the outward normal, both in anchor-local units. */
    private record Contact(Vec3d local, Vec3d normal) {}

    /** Pushes one point out of all colliders and into the lift cone. Returns the contact if one was found and requested, or null. */
    private @Nullable Contact projectPoint(Cloth cloth, int i, AnchorFrame frame, boolean trackContact) {
        double[] positions = cloth.getPositions();
        int offset = Cloth.offsetOf(i);

        // LocalPoint is reused for every point. load also clears the pushed flag and the loaded
        // position.
        this.local.load(positions, offset, frame);

        Vec3d contact = this.local.pushOutOf(frame.colliders());
        // This runs before the cone clamp, so only the collider push is recorded. A clamp recorded
        // here would later be removed from the contact motion.
        if (this.local.wasPushed()) {
            this.local.addPushInWorld(this.contactPush, offset, frame);
        }

        // Collider push and cone clamp are written back together in a single store.
        boolean clamped = this.local.clampToLiftCone(Cloth.columnX(Cloth.columnOf(i)), this.cosMaxLift, this.sinMaxLift);
        if (this.local.wasPushed() || clamped) {
            this.local.storeInWorld(positions, offset, frame);
        }

        // The contact position is taken after the cone clamp.
        return contact != null && trackContact ? new Contact(this.local.toVector(), contact) : null;
    }

    /** Rewrites the previous position of a touching point: the point moves with the surface, keeps outward motion along the normal, and keeps the sliding motion reduced by friction. */
    private void resolveContact(Cloth cloth, int i, Contact contact, AnchorFrame frame, AnchorFrame previousFrame) {
        Vec3d current = cloth.positionOf(i);
        Vec3d push = Cloth.readPoint(this.contactPush, i);
        // How far the contact spot on the body moved since the previous frame.
        Vec3d surfaceMotion = frame.toWorld(contact.local()).subtract(previousFrame.toWorld(contact.local()));
        // Motion relative to the surface, without the collider push of this substep.
        Vec3d motion = current.subtract(cloth.previousPositionOf(i)).subtract(surfaceMotion).subtract(push);
        Vec3d normal = frame.directionToWorld(contact.normal());
        double fromNormal = motion.dot(normal);
        Vec3d sliding = motion.subtract(normal.scale(fromNormal));

        // Only outward normal motion is kept.
        Vec3d kept = surfaceMotion.add(normal.scale(Math.max(fromNormal, 0.0))).add(sliding.scale(1.0 - this.friction));
        cloth.setPreviousPosition(i, current.subtract(kept));
    }

    /** Reusable mutable point in anchor-local units. */
    private static final class LocalPoint {
        private double x;
        private double y;
        private double z;
        // Position as loaded, used to measure the push applied since.
        private double loadedX;
        private double loadedY;
        private double loadedZ;
        private boolean pushed;

        /** Converts the world position into anchor-local units and resets the push state. */
        void load(double[] positions, int offset, AnchorFrame frame) {
            Vec3d origin = frame.origin();
            Vec3d axisX = frame.axisX();
            Vec3d axisY = frame.axisY();
            Vec3d axisZ = frame.axisZ();
            // Dotting with the axes and then dividing by the scale inverts storeInWorld only if
            // the axes are orthonormal.
            double inverseBlocksPerPixel = 1.0 / frame.blocksPerPixel();
            double rx = positions[offset] - origin.x();
            double ry = positions[offset + 1] - origin.y();
            double rz = positions[offset + 2] - origin.z();
            this.loadedX = (rx * axisX.x() + ry * axisX.y() + rz * axisX.z()) * inverseBlocksPerPixel;
            this.loadedY = (rx * axisY.x() + ry * axisY.y() + rz * axisY.z()) * inverseBlocksPerPixel;
            this.loadedZ = (rx * axisZ.x() + ry * axisZ.y() + rz * axisZ.z()) * inverseBlocksPerPixel;
            this.x = this.loadedX;
            this.y = this.loadedY;
            this.z = this.loadedZ;
            this.pushed = false;
        }

        /** Pushes the point out of every applicable collider. Returns the normal of the last collider the point touches, if any. */
        @Nullable
        Vec3d pushOutOf(List<PlaneCollider> colliders) {
            Vec3d contact = null;
            for (int i = 0; i < colliders.size(); i++) {
                PlaneCollider collider = colliders.get(i);

                // A collider that does not apply can neither push the point nor report a contact.
                if (!collider.appliesTo(this.x, this.y, this.z)) continue;

                Vec3d normal = collider.normal();
                double depth = HALF_THICKNESS - collider.signedDistance(this.x, this.y, this.z);

                if (depth > 0.0) {
                    this.x += normal.x() * depth;
                    this.y += normal.y() * depth;
                    this.z += normal.z() * depth;
                    this.pushed = true;
                }
                // A point can be a contact without being pushed. A signed distance of 0.54 gives
                // depth -0.04, which is a contact with no move. The last matching collider wins.
                if (depth > -CONTACT_TOLERANCE) {
                    contact = normal;
                }
            }
            return contact;
        }

        boolean wasPushed() {
            return this.pushed;
        }

        /** Adds the push applied since loading, converted to world space, to {@code out}. */
        void addPushInWorld(double[] out, int offset, AnchorFrame frame) {
            Vec3d axisX = frame.axisX();
            Vec3d axisY = frame.axisY();
            Vec3d axisZ = frame.axisZ();
            double blocksPerPixel = frame.blocksPerPixel();
            // The difference since load is the sum of all collider pushes.
            double dx = this.x - this.loadedX;
            double dy = this.y - this.loadedY;
            double dz = this.z - this.loadedZ;
            out[offset] += (axisX.x() * dx + axisY.x() * dy + axisZ.x() * dz) * blocksPerPixel;
            out[offset + 1] += (axisX.y() * dx + axisY.y() * dy + axisZ.y() * dz) * blocksPerPixel;
            out[offset + 2] += (axisX.z() * dx + axisY.z() * dy + axisZ.z() * dz) * blocksPerPixel;
        }

        /** Apex of the lift cone; its x is the point's column. */
        private static final double CONE_APEX_Y = 0.0;
        /**
         * The apex sits at the kept distance in front of the z = 0 plane.
         */
        private static final double CONE_APEX_Z = HALF_THICKNESS;

        /** Moves a point that lies above the maximum lift angle back onto the cone. Returns whether the point was moved. */
        boolean clampToLiftCone(double apexX, double cosMaxLift, double sinMaxLift) {
            double dx = this.x - apexX;
            double dy = this.y - CONE_APEX_Y;
            double dz = this.z - CONE_APEX_Z;

            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Points at the apex, and points whose angle from the y axis is within the maximum
            // lift, stay where they are. At 100°, cos is about -0.17, so a point at dy/distance =
            // -0.5 (120°) is moved.
            if (distance < MIN_DIRECTION_LENGTH || dy >= distance * cosMaxLift) return false;

            double horizontal = Math.hypot(dx, dz);
            // With no horizontal offset the point is moved toward +z.
            double outX = horizontal > MIN_DIRECTION_LENGTH ? dx / horizontal : 0;
            double outZ = horizontal > MIN_DIRECTION_LENGTH ? dz / horizontal : 1;

            // The distance to the apex stays the same; only the angle is set to the maximum lift.
            this.x = apexX + outX * sinMaxLift * distance;
            this.y = CONE_APEX_Y + cosMaxLift * distance;
            this.z = CONE_APEX_Z + outZ * sinMaxLift * distance;
            return true;
        }

        /** Writes the point back to world space. */
        void storeInWorld(double[] positions, int offset, AnchorFrame frame) {
            Vec3d origin = frame.origin();
            Vec3d axisX = frame.axisX();
            Vec3d axisY = frame.axisY();
            Vec3d axisZ = frame.axisZ();
            double blocksPerPixel = frame.blocksPerPixel();
            positions[offset] = origin.x() + (axisX.x() * this.x + axisY.x() * this.y + axisZ.x() * this.z) * blocksPerPixel;
            positions[offset + 1] = origin.y() + (axisX.y() * this.x + axisY.y() * this.y + axisZ.y() * this.z) * blocksPerPixel;
            positions[offset + 2] = origin.z() + (axisX.z() * this.x + axisY.z() * this.y + axisZ.z() * this.z) * blocksPerPixel;
        }

        Vec3d toVector() {
            return new Vec3d(this.x, this.y, this.z);
        }
    }
}
