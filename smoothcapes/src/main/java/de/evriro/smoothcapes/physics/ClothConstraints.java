package de.evriro.smoothcapes.physics;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * The internal distance, twist and bending constraints of the cloth: XPBD-resolved on the current
 * positions, then stretch-limited per column and projected out of the body.
 *
 * <p>The soft constraints use compliances (compliance {@code = value / h²}), which keeps their
 * stiffness independent of the substep length and the iteration count. Compliance 0 gives hard
 * constraints.
 *
 * <p>Directions shorter than {@value #MIN_DIRECTION_LENGTH} are skipped.
 */
final class ClothConstraints {
    /** Maximum per-segment stretch as ratio of the rest length, enforced after the iterations of each substep. */
    static final double MAX_STRETCH = 1.03;

    /** Shorter direction vectors are skipped since they have no usable direction. */
    private static final double MIN_DIRECTION_LENGTH = 1.0E-9;
    private static final int DIAGONALS = 2;

    private final CapeParams params;
    private final ClothTuning tuning;
    private final BodyCollision collision;
    private final double[] shearMultipliers;
    private final double[] twistMultipliers;
    private final double[] bendMultipliers;

    ClothConstraints(@NotNull CapeParams params, @NotNull ClothTuning tuning, int segments) {
        this.params = params;
        this.tuning = tuning;
        this.collision = new BodyCollision(params.maxLiftAngle(), tuning.contactFriction(), segments);
        this.shearMultipliers = new double[segments * DIAGONALS];
        this.twistMultipliers = new double[segments];
        // Bending needs a point above and a point below, so only the segments − 1 inner rows per
        // column have one. For example, 8 segments give 16 shear, 8 twist and 14 bend multipliers.
        this.bendMultipliers = new double[(segments - 1) * Cloth.COLUMNS];
    }

    /**
     * Resolves all constraints of one substep on the current positions; the previous frame only
     * serves the final contact projection.
     */
    void solve(@NotNull Cloth cloth, @NotNull AnchorFrame frame, @NotNull AnchorFrame previousFrame, double dt, int iterations) {
        // Targets are rebuilt every substep because the rest lengths depend on the frame's scale
        // and the compliances depend on dt.
        Targets targets = targets(cloth, frame.blocksPerPixel(), dt);
        // The multipliers belong to the substep and are reset once per substep; within a substep
        // λ accumulates across iterations.
        Arrays.fill(this.shearMultipliers, 0.0);
        Arrays.fill(this.twistMultipliers, 0.0);
        Arrays.fill(this.bendMultipliers, 0.0);
        this.collision.beginSubstep();
        for (int iteration = 0; iteration < iterations; iteration++) {
            // Row r holds the two vertical edges, the horizontal edge of row r + 1, both diagonals
            // and the twist of that segment. Row 0's own horizontal edge joins two pinned points,
            // so it is left out.
            for (int row = 0; row < cloth.getSegments(); row++) {
                this.solveStrip(cloth, row, targets);
            }

            for (int row = 1; row < cloth.getSegments(); row++) {
                for (int column = 0; column < Cloth.COLUMNS; column++) {
                    int bend = (row - 1) * Cloth.COLUMNS + column;
                    // Rows 1..segments−1 are the only middle points with a neighbour on both
                    // sides.
                    this.bendMultipliers[bend] += solveBending(cloth, row, column, targets.bendCompliance(), this.bendMultipliers[bend]);
                }
            }

            // Projecting in every iteration keeps later passes from pulling points back into the
            // body.
            this.collision.project(cloth, frame);
        }

        // The stretch cap comes after the iterations and before the final contact projection.
        // Shortening can move points into the body, and the projection comes last so the substep
        // ends outside it.
        limitStretch(cloth, targets.segmentLength() * MAX_STRETCH);
        this.collision.projectWithContact(cloth, frame, previousFrame);
    }

    /**
     * Converts the pixel-based cloth geometry into block rest lengths for the current model scale
     * and derives the compliances of one substep; each compliance is divided by {@code h²}.
     */
    private Targets targets(Cloth cloth, double blocksPerPixel, double dt) {
        double segmentLength = cloth.segmentLengthPixels() * blocksPerPixel;
        // The width is 10 pixels: the columns sit at −5 and +5.
        double width = Cloth.columnX(1) * 2.0 * blocksPerPixel;
        double diagonal = Math.hypot(segmentLength, width);
        double dtSquared = dt * dt;
        // Bending compliance from the rigidity and the cubed segment length.
        double bendCompliance = segmentLength * segmentLength * segmentLength
                / (4.0 * this.tuning.bendRigidityFor(this.params.stiffness())) / dtSquared;
        return new Targets(
                segmentLength,
                width,
                diagonal,
                this.tuning.shearCompliance() * segmentLength / dtSquared,
                this.tuning.twistCompliance() * segmentLength / dtSquared,
                bendCompliance
        );
    }

    private void solveStrip(Cloth cloth, int row, Targets targets) {
        // Edge constraints: inextensible (hard constraints).
        for (int column = 0; column < Cloth.COLUMNS; column++) {
            // The result is not kept. With compliance 0, the multiplier term drops out of Δλ, so
            // it has no effect.
            solveHardDistance(cloth, Cloth.pointIndex(row, column), Cloth.pointIndex(row + 1, column), targets.segmentLength());
        }
        // This is the horizontal edge at the bottom of the segment.
        solveHardDistance(cloth, Cloth.pointIndex(row + 1, 0), Cloth.pointIndex(row + 1, 1), targets.width());

        // Shear constraints: soft, so the diagonals can give slightly.
        int shearLeft = row * DIAGONALS;
        int shearRight = shearLeft + 1;
        this.shearMultipliers[shearLeft] += solveSoftDistance(
                cloth,
                Cloth.pointIndex(row, 0),
                Cloth.pointIndex(row + 1, 1),
                targets.diagonal(),
                targets.shearCompliance(),
                this.shearMultipliers[shearLeft]
        );
        this.shearMultipliers[shearRight] += solveSoftDistance(
                cloth,
                Cloth.pointIndex(row, 1),
                Cloth.pointIndex(row + 1, 0),
                targets.diagonal(),
                targets.shearCompliance(),
                this.shearMultipliers[shearRight]
        );

        // Torsion about the run axis: the left edge segment is kept parallel to the right one.
        this.twistMultipliers[row] += solveTwist(cloth, row, targets.twistCompliance(), this.twistMultipliers[row]);
    }

    private static void solveHardDistance(Cloth cloth, int first, int second, double restLength) {
        solveSoftDistance(cloth, first, second, restLength, 0.0, 0.0);
    }

    /**
     * Distance constraint with compliance α̃ (lambda-based, position correction):
     * {@code Δλ = (−C − α̃λ) / (w₁+w₂+α̃)}, {@code Δx₁ = −w₁Δλ·n̂}, {@code Δx₂ = +w₂Δλ·n̂}, with
     * {@code n̂} pointing from the first to the second point.
     * Hard constraint for {@code compliance = 0}. Vanishing inverse masses ({@code w₁+w₂ = 0})
     * leave both points untouched.
     *
     * @return the multiplier change Δλ
     */
    private static double solveSoftDistance(
            Cloth cloth,
            int first,
            int second,
            double restLength,
            double compliance,
            double multiplier
    ) {
        double firstInverseMass = cloth.inverseMassOf(first);
        double secondInverseMass = cloth.inverseMassOf(second);
        double[] positions = cloth.getPositions();
        int firstOffset = Cloth.offsetOf(first);
        int secondOffset = Cloth.offsetOf(second);
        double deltaX = positions[secondOffset] - positions[firstOffset];
        double deltaY = positions[secondOffset + 1] - positions[firstOffset + 1];
        double deltaZ = positions[secondOffset + 2] - positions[firstOffset + 2];
        double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
        // When both points are pinned there is nothing to move. A near-zero length has no
        // direction for n̂.
        if (length < MIN_DIRECTION_LENGTH || firstInverseMass + secondInverseMass == 0.0) {
            return 0.0;
        }

        // C(x) = |x₂−x₁| − d₀ ; derivatives: ∇₁C = −n̂, ∇₂C = n̂.
        double constraint = length - restLength;
        // For example, with two free points of inverse mass n, compliance 0 and a stretch of 0.1,
        // Δλ = −0.1 / 2n. Each point then moves 0.05 towards the other.
        double deltaLambda = (-constraint - compliance * multiplier) / (firstInverseMass + secondInverseMass + compliance);
        double scale = deltaLambda / length;
        addScaled(positions, firstOffset, deltaX, deltaY, deltaZ, -scale * firstInverseMass);
        addScaled(positions, secondOffset, deltaX, deltaY, deltaZ, scale * secondInverseMass);
        return deltaLambda;
    }

    /**
     * Twist constraint of one segment: with {@code d = (x_bottomRight − x_topRight) −
     * (x_bottomLeft − x_topLeft)}, {@code C = |d|}, which is zero when both edge segments run
     * parallel. Degenerate lengths below {@value #MIN_DIRECTION_LENGTH} are skipped.
     *
     * @return the multiplier change Δλ
     */
    private static double solveTwist(Cloth cloth, int row, double compliance, double multiplier) {
        int topLeft = Cloth.offsetOf(Cloth.pointIndex(row, 0));
        int topRight = Cloth.offsetOf(Cloth.pointIndex(row, 1));
        int bottomLeft = Cloth.offsetOf(Cloth.pointIndex(row + 1, 0));
        int bottomRight = Cloth.offsetOf(Cloth.pointIndex(row + 1, 1));
        double topLeftIm = cloth.inverseMassOf(Cloth.pointIndex(row, 0));
        double bottomLeftIm = cloth.inverseMassOf(Cloth.pointIndex(row + 1, 0));

        double[] positions = cloth.getPositions();
        // d = (bottomRight − topRight) − (bottomLeft − topLeft)
        double deltaX = (positions[bottomRight] - positions[topRight]) - (positions[bottomLeft] - positions[topLeft]);
        double deltaY = (positions[bottomRight + 1] - positions[topRight + 1]) - (positions[bottomLeft + 1] - positions[topLeft + 1]);
        double deltaZ = (positions[bottomRight + 2] - positions[topRight + 2]) - (positions[bottomLeft + 2] - positions[topLeft + 2]);
        double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
        if (length < MIN_DIRECTION_LENGTH) {
            return 0.0;
        }

        // Σ wᵢ·|∇ᵢC|² = 2(w_top + w_bottom), both rows sharing one inverse mass per row.
        double weight = 2.0 * (topLeftIm + bottomLeftIm);
        // C = |d| is never negative, so a non-zero correction always pulls the two edges towards
        // parallel.
        double deltaLambda = (-length - compliance * multiplier) / (weight + compliance);
        double scale = deltaLambda / length;
        // Δxᵢ = wᵢ·Δλ·∇ᵢC with ∇C = ±d/|d|.
        addScaled(positions, bottomRight, deltaX, deltaY, deltaZ, scale * bottomLeftIm);
        // d contains bottomRight and topLeft with a plus sign and topRight and bottomLeft with a
        // minus sign. The signs of the four moves follow from that.
        addScaled(positions, topLeft, deltaX, deltaY, deltaZ, scale * topLeftIm);
        addScaled(positions, topRight, deltaX, deltaY, deltaZ, -scale * topLeftIm);
        addScaled(positions, bottomLeft, deltaX, deltaY, deltaZ, -scale * bottomLeftIm);
        return deltaLambda;
    }

    /**
     * Bending along a column: the middle point is pulled towards the midpoint of its upper and
     * lower neighbours, which prefers a straight column. C = |x₂−½(x₁+x₃)|.
     *
     * @return the multiplier change Δλ
     */
    private static double solveBending(Cloth cloth, int row, int column, double compliance, double multiplier) {
        int topIndex = Cloth.pointIndex(row - 1, column);
        int middleIndex = Cloth.pointIndex(row, column);
        int bottomIndex = Cloth.pointIndex(row + 1, column);
        double topInverseMass = cloth.inverseMassOf(topIndex);
        double middleInverseMass = cloth.inverseMassOf(middleIndex);
        double bottomInverseMass = cloth.inverseMassOf(bottomIndex);

        double[] positions = cloth.getPositions();
        int top = Cloth.offsetOf(topIndex);
        int middle = Cloth.offsetOf(middleIndex);
        int bottom = Cloth.offsetOf(bottomIndex);
        double deltaX = positions[middle] - 0.5 * (positions[top] + positions[bottom]);
        double deltaY = positions[middle + 1] - 0.5 * (positions[top + 1] + positions[bottom + 1]);
        double deltaZ = positions[middle + 2] - 0.5 * (positions[top + 2] + positions[bottom + 2]);
        double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
        if (length < MIN_DIRECTION_LENGTH) {
            return 0.0;
        }

        // Σ wᵢ|∇C|² with the center gradient 1 and the neighbour gradients ½.
        double weight = middleInverseMass + 0.25 * (topInverseMass + bottomInverseMass);
        double deltaLambda = (-length - compliance * multiplier) / (weight + compliance);
        double middleScale = deltaLambda / length;
        // The neighbour gradients are −½ of the centre gradient.
        double outerScale = -0.5 * middleScale;
        addScaled(positions, middle, deltaX, deltaY, deltaZ, middleScale * middleInverseMass);
        addScaled(positions, top, deltaX, deltaY, deltaZ, outerScale * topInverseMass);
        addScaled(positions, bottom, deltaX, deltaY, deltaZ, outerScale * bottomInverseMass);
        return deltaLambda;
    }

    /**
     * Caps each vertical segment at {@code maxLength} by moving its lower point towards the upper
     * one, working down each column from the top.
     */
    private static void limitStretch(Cloth cloth, double maxLength) {
        double[] positions = cloth.getPositions();
        for (int column = 0; column < Cloth.COLUMNS; column++) {
            // Working top-down means the lower point that was just corrected is the fixed upper
            // point of the next segment. Row 0 is never moved.
            for (int row = 1; row < cloth.getRows(); row++) {
                int top = Cloth.offsetOf(Cloth.pointIndex(row - 1, column));
                int bottom = Cloth.offsetOf(Cloth.pointIndex(row, column));
                double deltaX = positions[bottom] - positions[top];
                double deltaY = positions[bottom + 1] - positions[top + 1];
                double deltaZ = positions[bottom + 2] - positions[top + 2];
                double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
                if (length > maxLength) {
                    double factor = maxLength / length;
                    // The lower point is set to exactly maxLength along the same direction. The
                    // previous positions are left as they are.
                    positions[bottom] = positions[top] + deltaX * factor;
                    positions[bottom + 1] = positions[top + 1] + deltaY * factor;
                    positions[bottom + 2] = positions[top + 2] + deltaZ * factor;
                }
            }
        }
    }

    private static void addScaled(double[] positions, int offset, double x, double y, double z, double factor) {
        positions[offset] += x * factor;
        positions[offset + 1] += y * factor;
        positions[offset + 2] += z * factor;
    }

    /**
     * Rest lengths and compliances (divided by h²) of one substep.
     */
    private record Targets(
            double segmentLength,
            double width,
            double diagonal,
            double shearCompliance,
            double twistCompliance,
            double bendCompliance) {
    }
}
