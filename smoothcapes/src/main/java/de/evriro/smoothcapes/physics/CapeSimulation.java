package de.evriro.smoothcapes.physics;

import java.util.SplittableRandom;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One cape, simulated as a cloth hanging off the wearer.
 *
 * <p>Verlet integration (velocity is implicit in the difference between the two point lists)
 * <ul>
 *   <li>the top row is pinned to the body and only the rows below it are simulated</li>
 *   <li>the external forces are applied by {@link ClothForces}</li>
 *   <li>distance, twist and bending constraints are solved with position based dynamics
 *       (<i>XPBD</i>); stiffness is given as a compliance divided by the squared substep length,
 *       so the iteration count stops being a stability limit</li>
 *   <li>collision projects the points back out of the body</li>
 *   <li>{@link BodyCarry} carries the cloth along with the body's motion</li>
 * </ul>
 *
 * <p>What the wearer feels lives in {@link CapeParams}; what the cloth is made of lives in one
 * {@link ClothTuning}. The instance keeps only the motion state between ticks: which anchor frame
 * it saw last, the wearer's velocity, the flutter phase, the two pose slots that
 * {@link #snapshot(float)} interpolates between, and the number of substeps the velocities were
 * last normalised for (a changed count would otherwise multiply or divide the cloth's speed in
 * one tick).
 *
 * <p>The solver is split along the lines of physics: storage in {@link Cloth},
 * forces in {@link ClothForces}, the distance and bending resolution in {@link ClothConstraints},
 * collision in {@link BodyCollision}.
 */
public final class CapeSimulation {
    public static final double TICKS_PER_SECOND = 20.0;
    public static final double TICK_SECONDS = 1.0 / TICKS_PER_SECOND;
    /**
     * If the wearer's movement between ticks changes by more than this, the cape is not simulated
     * through it but placed at rest as if the wearer simply appeared there.
     */
    static final double TELEPORT_DISTANCE = 4.0;

    private final ClothTuning tuning;
    /**
     * The phase is a deterministic function of the model seed, so the same cape always
     * flutters the same way while two capes no longer hang in lockstep.
     */
    private final double seedPhase;
    private final Cloth cloth;
    private final BodyCarry carry;

    @Getter
    private @NotNull CapeParams params;
    private ClothForces forces;
    private ClothConstraints constraints;

    private double[] previousTickShape;
    private double[] latestTickShape;
    private @Nullable AnchorFrame lastFrame;
    private Vec3d lastDisplacement = Vec3d.ZERO;
    private Vec3d lastAnchorVelocity = Vec3d.ZERO;
    private double flutterPhase;
    private int lastSubsteps;

    public CapeSimulation(@NotNull CapeParams params, long seed) {
        this(params, seed, ClothTuning.DEFAULT);
    }

    /** Tuning-aware constructor. */
    CapeSimulation(@NotNull CapeParams params, long seed, @NotNull ClothTuning tuning) {
        this.tuning = tuning;
        // nextDouble() lies in [0, 1), so the phase lies in [0, 2π). The same seed always gives
        // the same phase.
        this.seedPhase = new SplittableRandom(seed).nextDouble() * 2.0 * Math.PI;
        this.cloth = new Cloth(params.segments());
        this.carry = new BodyCarry(tuning);
        this.params = params;
        this.forces = new ClothForces(params, tuning, cloth.getRows(), seedPhase);
        this.constraints = new ClothConstraints(params, tuning, cloth.getSegments());
        // The velocities start out normalised for the wearer's own substep count.
        this.lastSubsteps = params.substeps();
        this.previousTickShape = new double[cloth.getPointCount() * Cloth.COORDINATES];
        this.latestTickShape = new double[cloth.getPointCount() * Cloth.COORDINATES];
        // Both slots start with the local rest pose, so a snapshot taken before the first tick
        // shows the cape hanging at rest instead of all points at the origin.
        this.fillRestPose(latestTickShape);
        this.fillRestPose(previousTickShape);
    }

    /**
     * Applies edited {@link CapeParams} in place, without losing the motion state: the cloth
     * settles towards the new weight and stiffness instead of snapping back flat.
     *
     * @throws IllegalArgumentException if the segment count would change
     */
    public void updateParams(@NotNull CapeParams newParams) {
        if (newParams.segments() != cloth.getSegments()) {
            throw new IllegalArgumentException(
                    "segments cannot change from " + cloth.getSegments() + " to " + newParams.segments());
        }

        this.params = newParams;
        // Forces and constraints keep the params they were built with, so both are rebuilt. The
        // cloth buffers, frame, velocities and flutter phase stay untouched, which keeps the
        // motion going.
        this.forces = new ClothForces(newParams, tuning, cloth.getRows(), seedPhase);
        this.constraints = new ClothConstraints(newParams, tuning, cloth.getSegments());
    }

    public int getSegments() {
        return cloth.getSegments();
    }

    /** Snaps the cape to a fresh rest pose for the given frame. */
    public void reset(@NotNull AnchorFrame frame) {
        resetTo(frame, Vec3d.ZERO);
    }

    /**
     * Advances the cape by one game tick, simulated as
     * {@link CapeParams#substeps() substeps} equal substeps.
     *
     * @param frame       the wearer this tick; {@link AnchorFrame#sleeping()} resets the cape to
     *                    rest, and so does a change of movement larger than {@link #TELEPORT_DISTANCE}
     * @param environment the world affecting the cloth (wind, water)
     */
    public void tick(@NotNull AnchorFrame frame, @NotNull Environment environment) {
        tick(frame, environment, params.substeps(), params.iterations());
    }

    /**
     * Advances the cape by one game tick under an explicit time resolution.
     *
     * @param substeps   substeps to split the tick into; changing the count between ticks keeps the
     *                   cloth's speed instead of scaling it (see {@link #keepVelocitiesForNewTimeStep})
     * @param iterations constraint-resolution passes per substep (clamped to
     *                   {@link CapeParams#MIN_ITERATIONS}..{@link CapeParams#MAX_ITERATIONS})
     */
    public void tick(@NotNull AnchorFrame frame, @NotNull Environment environment, int substeps, int iterations) {
        @Nullable AnchorFrame previous = lastFrame;
        // With no previous frame there is nothing to take a displacement from, so the first tick
        // only places the cape at rest.
        if (previous == null || frame.sleeping()) {
            reset(frame);
            return;
        }

        Vec3d displacement = frame.origin().subtract(previous.origin());
        // This compares the change of displacement between ticks, not the displacement itself.
        // Steady fast movement, such as 3 blocks every tick, never resets. A jump from 0.2 to 5
        // blocks in one tick does.
        if (!displacement.isFinite() || displacement.subtract(this.lastDisplacement).length() > TELEPORT_DISTANCE) {
            // A non-finite displacement must not reach lastDisplacement, or every later comparison
            // would also be non-finite.
            resetTo(frame, displacement.isFinite() ? displacement : Vec3d.ZERO);
            return;
        }

        this.simulateSubsteps(previous, frame, environment,
                CapeParams.clampSubsteps(substeps), CapeParams.clampIterations(iterations));

        // A constraint or force step that yields NaN or infinity would otherwise poison both
        // buffers for good. A reset is the only recovery.
        if (!this.cloth.isFinite()) {
            resetTo(frame, Vec3d.ZERO);
            return;
        }

        this.lastFrame = frame;
        this.lastDisplacement = displacement;

        // Rotate the ping-pong buffers instead of allocating two arrays per tick.
        double[] consumed = this.previousTickShape;
        this.previousTickShape = this.latestTickShape;
        this.latestTickShape = consumed;
        this.captureLocal(frame, this.latestTickShape);
    }

    /**
     * Interpolates between the last two simulated ticks to the given partial tick, so the cloth
     * moves smoothly between the 20 ticks per second regardless of the frame rate.
     *
     * @return a new array with the interpolated local point coordinates
     */
    public float @NotNull [] snapshot(float partialTick) {
        // Interpolation is done in local coordinates, so the cape follows the wearer's pose
        // between ticks. Partial ticks outside 0..1 are clamped rather than extrapolated.
        float t = Math.clamp(partialTick, 0.0F, 1.0F);
        float[] shape = new float[this.latestTickShape.length];
        for (int i = 0; i < shape.length; i++) {
            shape[i] = (float) (this.previousTickShape[i] + (this.latestTickShape[i] - this.previousTickShape[i]) * t);
        }
        return shape;
    }

    private void simulateSubsteps(
            AnchorFrame previous,
            AnchorFrame frame,
            Environment environment,
            int substeps,
            int iterations
    ) {
        // Velocity is implicit in the difference of the two point buffers: normalise it for the
        // new substep length first, so the cloth's speed is invariant to the substep count.
        if (substeps != this.lastSubsteps) {
            this.keepVelocitiesForNewTimeStep(this.lastSubsteps, substeps);
            this.lastSubsteps = substeps;
        }

        // For example, with 4 substeps each substep lasts 0.05 / 4 = 0.0125 s.
        double substepDt = TICK_SECONDS / substeps;
        AnchorFrame substepStart = previous;
        // The loop starts at 1, so the first substep begins at the previous frame and the last one
        // ends exactly on the new frame (t = 1).
        for (int i = 1; i <= substeps; i++) {
            AnchorFrame substepEnd = AnchorFrame.interpolate(previous, frame, i / (double) substeps);
            this.simulateSubstep(substepStart, substepEnd, environment, substepDt, iterations);
            substepStart = substepEnd;
        }
    }

    private void simulateSubstep(
            AnchorFrame previous,
            AnchorFrame frame,
            Environment environment,
            double dt,
            int iterations
    ) {
        // This is the anchor speed in blocks per second over this substep, not over the whole
        // tick.
        Vec3d anchorVelocity = frame.origin().subtract(previous.origin()).scale(1.0 / dt);

        // The pin runs first, so forces and constraints already see the attachment row at this
        // substep's pose.
        this.pinTopRow(frame);
        // Only the change of anchor velocity since the last substep is passed. Motion at a steady
        // speed is not carried as an extra push.
        this.carry.apply(this.cloth, previous, frame, anchorVelocity.subtract(this.lastAnchorVelocity), dt);
        this.forces.integrate(this.cloth, frame, environment, anchorVelocity, this.flutterPhase, dt);
        this.constraints.solve(this.cloth, frame, previous, dt, iterations);

        double windSpeed = environment.wind().subtract(anchorVelocity).length();
        // The phase only ever grows, and it advances by 2π per flutter period. It is never
        // wrapped.
        this.flutterPhase += 2.0 * Math.PI * this.forces.flutterFrequency(windSpeed, environment.inWater()) * dt;
        this.lastAnchorVelocity = anchorVelocity;
    }

    /**
     * Adapts the velocities available in the point buffers to a changed substep count.
     *
     * <p>Velocity is implied by the difference of the two point buffers. The cape moves by the
     * same absolute amount per tick whatever the substep count, so the per-substep delta is scaled
     * by {@code current / incoming}.
     *
     * @param current  the count the buffers are normalised for so far
     * @param incoming the new count the velocities are rebased onto
     */
    private void keepVelocitiesForNewTimeStep(int current, int incoming) {
        // For example, going from 4 to 8 substeps gives scale 0.5. Each substep is half as long,
        // so the per-substep delta is halved and delta / dt stays the same.
        double scale = current / (double) incoming;
        double[] previousPositions = this.cloth.getPreviousPositions();
        double[] positions = this.cloth.getPositions();
        for (int i = 0; i < previousPositions.length; i++) {
            // Only the previous positions move, so the current shape stays as it is.
            previousPositions[i] = positions[i] - (positions[i] - previousPositions[i]) * scale;
        }
    }

    private void resetTo(AnchorFrame frame, Vec3d displacement) {
        this.cloth.placeAtRest(frame);
        this.lastFrame = frame;
        this.lastDisplacement = displacement;
        // The displacement counts as one tick of movement.
        this.lastAnchorVelocity = displacement.scale(TICKS_PER_SECOND);

        // A non-finite frame can leave the cloth non-finite even after placeAtRest. The local rest
        // pose then stands in for the captured shape.
        if (this.cloth.isFinite()) {
            this.captureLocal(frame, this.latestTickShape);
        } else {
            this.fillRestPose(this.latestTickShape);
        }
        // Both slots are made equal, so the frames right after a reset show no interpolation from
        // the old pose.
        System.arraycopy(this.latestTickShape, 0, this.previousTickShape, 0, this.latestTickShape.length);
    }

    private void pinTopRow(AnchorFrame frame) {
        for (int column = 0; column < Cloth.COLUMNS; column++) {
            int index = Cloth.pointIndex(0, column);
            // The old position is kept as the previous one, so the pinned row's buffer difference
            // follows the body's motion.
            this.cloth.setPreviousPosition(index, this.cloth.positionOf(index));
            this.cloth.setPosition(index, frame.toWorld(this.cloth.restPosition(0, column)));
        }
    }

    private void captureLocal(AnchorFrame frame, double[] target) {
        for (int index = 0; index < this.cloth.getPointCount(); index++) {
            Cloth.writePoint(target, index, frame.toLocal(this.cloth.positionOf(index)));
        }
    }

    private void fillRestPose(double[] target) {
        for (int index = 0; index < this.cloth.getPointCount(); index++) {
            Cloth.writePoint(target, index, this.cloth.restPosition(Cloth.rowOf(index), Cloth.columnOf(index)));
        }
    }
}
