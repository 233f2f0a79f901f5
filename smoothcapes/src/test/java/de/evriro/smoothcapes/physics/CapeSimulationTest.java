/*
 * Drives CapeSimulation end to end. A cape is settled with 60 calm ticks from a fixed seed, the
 * wearer's pose is moved through AnchorFrames, and the hem is read from snapshot. Further cases
 * check that a teleport or falling asleep resets the cape to rest, and that CapeMeshBuilder's
 * vertex count and UVs follow the segment count and sheet size. The last cases cover
 * SimulationQuality's distance hysteresis and the anchor frame axes for crouching and gliding.
 */
package de.evriro.smoothcapes.physics;

import de.evriro.smoothcapes.mesh.CapeMeshBuilder;
import de.evriro.smoothcapes.mesh.CapeSurface;
import de.evriro.smoothcapes.mesh.CapeUvLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CapeSimulationTest {
    /**
     * A standing pose at scale 1 with every other builder field at its default; the tests derive
     * their moves from it via toBuilder.
     */
    private static final BodyPose STANDING = BodyPose.builder().entityScale(1.0).build();

    /** Local y (down) and z (behind the back) of the hem's middle, in pixels. */
    private static double[] hem(float[] shape) {
        // The snapshot's last six floats are the hem's two end points as x, y, z each, so last+1
        // and last+4 are their y values and last+2 and last+5 their z values.
        int last = shape.length - 6;
        return new double[] {(shape[last + 1] + shape[last + 4]) / 2.0, (shape[last + 2] + shape[last + 5]) / 2.0};
    }

    private static CapeSimulation settled(BodyPose pose) {
        // A fixed seed makes every run of the same ticks give the same shape.
        CapeSimulation simulation = new CapeSimulation(CapeParams.DEFAULT, 42L);
        for (int tick = 0; tick < 60; tick++) {
            simulation.tick(AnchorFrames.fromPose(pose), Environment.CALM);
        }
        return simulation;
    }

    @Test
    void capeHangsBehindTheBackAndSwingsBackWhenTheWearerWalks() {
        CapeSimulation simulation = settled(STANDING);
        double[] resting = hem(simulation.snapshot(1f));
        // Local y grows downward, so a value above 14 pixels means the cape hangs.
        assertTrue(resting[0] > 14.0, "hangs down: " + resting[0]);
        assertTrue(resting[1] >= 0.5, "behind the back: " + resting[1]);

        // Body yaw 0 faces +Z, so walking forward moves along +Z.
        for (int tick = 1; tick <= 20; tick++) {
            // The wearer moves 0.3 blocks per tick along +Z, 6 blocks over the 20 ticks.
            simulation.tick(AnchorFrames.fromPose(STANDING.toBuilder().z(tick * 0.3).build()), Environment.CALM);
        }
        double[] walking = hem(simulation.snapshot(1f));
        assertTrue(walking[1] > resting[1] + 3.0, "swung back: " + walking[1] + " from " + resting[1]);
        // A smaller y than at rest means the hem has risen.
        assertTrue(walking[0] < resting[0], "lifted: " + walking[0]);
    }

    @Test
    void teleportAndSleepPlaceTheCapeAtRest() {
        CapeSimulation simulation = settled(STANDING);
        for (int tick = 1; tick <= 10; tick++) {
            simulation.tick(AnchorFrames.fromPose(STANDING.toBuilder().z(tick * 0.3).build()), Environment.CALM);
        }
        // After 10 ticks at 0.3 the wearer stands at z = 3, so this is a 47-block jump in one
        // tick.
        simulation.tick(AnchorFrames.fromPose(STANDING.toBuilder().z(50).build()), Environment.CALM);
        float[] afterTeleport = simulation.snapshot(1f);
        // Equal snapshots at partial tick 0 and 1 show that the previous and current shapes were
        // both reset, leaving nothing to interpolate from the old position; the hem then hangs
        // straight at 16 pixels.
        assertArrayEquals(afterTeleport, simulation.snapshot(0f));
        assertEquals(16.0, hem(afterTeleport)[0], 1e-3);

        // A steady pace is not a teleport, however fast.
        CapeSimulation runner = settled(STANDING);
        for (int tick = 1; tick <= 5; tick++) {
            // 3 blocks every tick is ten times the walking pace, yet the hem must end up lifted
            // (below 15), not reset to rest.
            runner.tick(AnchorFrames.fromPose(STANDING.toBuilder().z(tick * 3.0).build()), Environment.CALM);
        }
        assertTrue(hem(runner.snapshot(1f))[0] < 15.0);

        for (int tick = 1; tick <= 10; tick++) {
            simulation.tick(AnchorFrames.fromPose(STANDING.toBuilder().z(50 + tick * 0.3).build()), Environment.CALM);
        }
        // After ten steps from 50 the wearer is already at z = 53, so only the sleeping flag
        // changes here, and the reset comes from it alone.
        simulation.tick(AnchorFrames.fromPose(STANDING.toBuilder().z(53).sleeping(true).build()), Environment.CALM);
        assertArrayEquals(simulation.snapshot(1f), simulation.snapshot(0f));
        assertEquals(16.0, hem(simulation.snapshot(1f))[0], 1e-3);
    }

    @Test
    void meshHasVerticesForEverySegment() {
        for (int segments : new int[] {4, 16, 32}) {
            CapeSimulation simulation = new CapeSimulation(CapeParams.DEFAULT.toBuilder().segments(segments).build(), 1L);
            AtomicInteger vertices = new AtomicInteger();
            // An untouched simulation's snapshot is enough, because only the number of emitted
            // vertices is counted. For 4 segments the expected count is 16*4 + 8 = 72.
            CapeMeshBuilder.build(CapeSurface.copyOf(simulation.snapshot(0f)), CapeUvLayout.VANILLA,
                    (x, y, z, u, v, nx, ny, nz) -> vertices.incrementAndGet());
            // Four quads per segment, plus the neck and hem caps.
            assertEquals(16 * segments + 8, vertices.get());
        }
    }

    @Test
    void highResolutionSheetSamplesTheSameRegion() {
        // Both builds use one settled surface, so any difference can only come from the UV layout.
        CapeSurface surface = CapeSurface.copyOf(settled(STANDING).snapshot(0f));
        List<Float> vanilla = new ArrayList<>(), doubled = new ArrayList<>();
        CapeMeshBuilder.build(surface, CapeUvLayout.VANILLA, (x, y, z, u, v, nx, ny, nz) -> vanilla.addAll(List.of(u, v)));
        CapeMeshBuilder.build(surface, CapeUvLayout.ofSheet(128, 64), (x, y, z, u, v, nx, ny, nz) -> doubled.addAll(List.of(u, v)));
        // The lists must match float for float, so the 128x64 sheet maps every face onto the same
        // fraction of the texture as VANILLA.
        assertEquals(vanilla, doubled);
    }

    @Test
    void qualityFallsBackWithHysteresis() {
        // The cases bracket the hysteresis. From FULL, 17 stays FULL and 19 drops to REDUCED; from
        // REDUCED, 15 stays and 13 returns to FULL. A cape hovering around one distance therefore
        // does not switch quality every tick.
        assertEquals(SimulationQuality.FULL, SimulationQuality.forDistance(17, SimulationQuality.FULL));
        assertEquals(SimulationQuality.REDUCED, SimulationQuality.forDistance(19, SimulationQuality.FULL));
        assertEquals(SimulationQuality.REDUCED, SimulationQuality.forDistance(15, SimulationQuality.REDUCED));
        assertEquals(SimulationQuality.FULL, SimulationQuality.forDistance(13, SimulationQuality.REDUCED));
        // From FULL, a distance of 40 goes straight to LOW without passing through REDUCED.
        assertEquals(SimulationQuality.LOW, SimulationQuality.forDistance(40, SimulationQuality.FULL));
        assertEquals(2, SimulationQuality.LOW.iterations(CapeParams.DEFAULT));
        assertEquals(CapeParams.DEFAULT.iterations(), SimulationQuality.FULL.iterations(CapeParams.DEFAULT));
    }

    @Test
    void anchorFrameFollowsCrouchAndGlide() {
        AnchorFrame standing = AnchorFrames.fromPose(STANDING);
        // Standing, local y points straight down and local z along -Z, behind a wearer facing +Z.
        assertVec(new Vec3d(0, -1, 0), standing.axisY());
        assertVec(new Vec3d(0, 0, -1), standing.axisZ());

        AnchorFrame crouching = AnchorFrames.fromPose(STANDING.toBuilder().crouching(true).build());
        // Crouching tilts local y by 0.5 radians towards -Z, to about (0, -0.878, -0.479), and
        // lowers the origin.
        assertVec(new Vec3d(0, -Math.cos(0.5), -Math.sin(0.5)), crouching.axisY());
        assertTrue(crouching.origin().y() < standing.origin().y());

        AnchorFrame gliding = AnchorFrames.fromPose(STANDING.toBuilder().fallFlying(true).fallFlyingScale(1.0).build());
        // Gliding at full scale turns local y to trail behind along -Z and local z to point up.
        assertVec(new Vec3d(0, 0, -1), gliding.axisY());
        assertVec(new Vec3d(0, 1, 0), gliding.axisZ());
    }

    private static void assertVec(Vec3d expected, Vec3d actual) {
        // Compares by the length of the difference with a 1e-9 tolerance, since the crouch axis
        // comes from cos and sin.
        assertTrue(expected.subtract(actual).length() < 1e-9, expected + " but was " + actual);
    }
}
