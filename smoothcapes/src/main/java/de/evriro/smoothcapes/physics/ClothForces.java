package de.evriro.smoothcapes.physics;

import org.jetbrains.annotations.NotNull;

/** Applies wind, waves and gravity to the cloth grid each step. */
final class ClothForces {
   private static final double EDGE_PHASE_LAG = 0.7;
   private static final double SECOND_WAVE_FREQUENCY_RATIO = 1.618;
   private static final double SECOND_WAVE_AMPLITUDE = 0.5;
   private static final double SECOND_WAVE_NUMBER_RATIO = 1.5;
   private static final double SECOND_WAVE_SEED_RATIO = 2.0;
   private static final double SECOND_WAVE_PHASE = 1.3;
   private static final double SHOULDER_FORCE_SHARE = 0.35;
   private static final double HEM_FORCE_GAIN = 0.65;
   private static final double MIN_AIRSPEED = 1.0e-6;

   private final CapeParams params;
   private final ClothTuning tuning;
   private final double seedPhase;
   private final Vec3d[] rowNormals;

   ClothForces(@NotNull CapeParams params, @NotNull ClothTuning tuning, int rows, double seedPhase) {
      this.params = params;
      this.tuning = tuning;
      this.seedPhase = seedPhase;
      // The array is sized once, so the cloth passed to integrate must have exactly this many
      // rows.
      this.rowNormals = new Vec3d[rows];
   }

   double flutterFrequency(double airspeed, boolean inWater) {
      // With DEFAULT tuning an airspeed of 5 gives 1.0 + 0.12 * 5 = 1.6; from 10 upward the result
      // stays capped at 2.2.
      double frequency = Math.min(tuning.flutterBaseFrequency() + tuning.flutterFrequencyPerSpeed() * airspeed, tuning.flutterMaxFrequency());
      return inWater ? frequency * tuning.waterFlutter() : frequency;
   }

   void integrate(@NotNull Cloth cloth, @NotNull AnchorFrame frame, @NotNull Environment env, @NotNull Vec3d anchorVelocity, double flutterPhase, double timeStep) {
      updateRowNormals(cloth, frame);
      Conditions conditions = conditions(frame, env, anchorVelocity, flutterPhase, timeStep);

      // Row 0 is never moved here; only rows 1 and below are stepped, two columns each.
      for (int row = 1; row < cloth.getRows(); row++) {
         for (int column = 0; column < Cloth.COLUMNS; column++) {
            integratePoint(cloth, row, column, conditions);
         }
      }
   }

   // Everything that's the same for all particles: airspeed, flutter, wake…

   private Conditions conditions(AnchorFrame frame, Environment env, Vec3d anchorVelocity, double flutterPhase, double timeStep) {
      Medium medium = medium(env.inWater(), timeStep);
      Vec3d wind = env.wind();
      Vec3d bodyAir = wind.subtract(anchorVelocity);
      // Flutter amplitude grows with the square of this, so the cap bounds it: with DEFAULT tuning
      // at most 7 * 7 = 49 times the strength.
      double flutterAirspeed = Math.min(bodyAir.length(), tuning.flutterMaxAirspeed());
      double crossFlow = bodyAir.dot(frame.axisX());

      // With verticalAirScale 0.2, four fifths of the wearer's vertical velocity is carried by the
      // air.
      return new Conditions(
         frame, medium, anchorVelocity, wind, bodyAir,
         // Part of the wearer's vertical motion carried along by the air.
         new Vec3d(0.0, (1.0 - tuning.verticalAirScale()) * anchorVelocity.y(), 0.0),
         tuning.wakeStrength() * downstreamFactor(frame, bodyAir),
         tuning.flutterStrength() * params.flutter() * medium.flutterScale() * flutterAirspeed * flutterAirspeed,
         flutterPhase,
         // One column edge faces the crossflow; it gets extra lift on that side.
         tuning.edgeLift() * params.airResistance() * crossFlow * crossFlow,
         crossFlow > 0 ? 0 : 1,
         timeStep
      );
   }

   // A particle's own motion: its drag, velocity, and total acceleration.

   private void integratePoint(Cloth cloth, int row, int column, Conditions conditions) {
      int point = Cloth.pointIndex(row, column);
      double along = (double) row / cloth.getSegments();
      // Ranges from 0.35 at the shoulder to 1.0 where along is 1; halfway down it is 0.35 + 0.65 *
      // 0.5 = 0.675.
      double hemWeight = SHOULDER_FORCE_SHARE + HEM_FORCE_GAIN * along;
      Vec3d normal = rowNormals[row];
      Vec3d position = cloth.positionOf(point);
      double timeStep = conditions.timeStep();

      Vec3d velocity = dampedVelocity(position, cloth.previousPositionOf(point), conditions);

      // How strongly the wake shields this particle.
      double shield = wakeShield(position, conditions);

      // Local air at this particle: inside the wake, the air moving relative
      // to the wearer is cancelled, so the cloth follows the wearer's motion.
      Vec3d air = conditions.wind()
         .subtract(conditions.bodyAir().scale(shield))
         .add(conditions.verticalCarry());
      velocity = velocity.add(dragImpulse(air.subtract(velocity), normal, conditions.medium(), timeStep));

      // Flutter, weakened inside the wake, plus lift on the windward edge.
      double acceleration = normalAcceleration(along, column, hemWeight, shield, conditions);
      velocity = velocity.add(normal.scale(acceleration * timeStep));

      // Storing the current position as the previous one keeps the next step's velocity as the
      // position difference over the step.
      cloth.setPreviousPosition(point, position);
      cloth.setPosition(point, position.add(velocity.scale(timeStep)));
   }

   /** Step velocity with gravity, damped relative to the anchor's motion. */
   private static Vec3d dampedVelocity(Vec3d position, Vec3d previousPosition, Conditions conditions) {
      double timeStep = conditions.timeStep();
      Medium medium = conditions.medium();
      Vec3d anchor = conditions.anchorVelocity();

      // The timeStep must not be zero, since the step velocity divides by it.
      Vec3d velocity = position.subtract(previousPosition)
         .scale(1.0 / timeStep)
         .add(new Vec3d(0.0, -medium.gravity() * timeStep, 0.0));
      // Only motion relative to the anchor is damped, so cloth moving with the wearer keeps that
      // motion; damping 3 and a step of 0.05 keep 1 / 1.15, about 87 percent.
      return anchor.add(velocity.subtract(anchor).scale(medium.dampingFactor()));
   }

   private double wakeShield(Vec3d position, Conditions conditions) {
      // Points at or in front of the back get the full shield; with wakeLength 5 it drops to e^-1,
      // about 37 percent, five pixels behind.
      return conditions.wakeShield()
         * Math.exp(-Math.max(behindBackPixels(conditions.frame(), position), 0.0) / tuning.wakeLength());
   }

   private double normalAcceleration(double along, int column, double hemWeight, double shield, Conditions conditions) {
      double acceleration = conditions.flutterAmplitude() * (1.0 - shield) * hemWeight
         * wave(along, column, conditions.flutterPhase());
      if (column == conditions.windwardColumn()) {
         acceleration += conditions.edgeLift() * hemWeight;
      }
      return acceleration;
   }

   // Drag acts differently across and along the surface, so the relative air
   // is split into a normal and a tangential part, each with its own drag.
   private static Vec3d dragImpulse(Vec3d relativeAir, Vec3d normal, Medium medium, double timeStep) {
      // Scaling both rates by airspeed makes the drag grow with the square of the relative speed.
      double airspeed = relativeAir.length();

      Vec3d normalPart = normal.scale(relativeAir.dot(normal));
      Vec3d tangentialPart = relativeAir.subtract(normalPart);

      return normalPart.scale(implicitFactor(medium.normalDrag() * airspeed * timeStep))
         .add(tangentialPart.scale(implicitFactor(medium.tangentialDrag() * airspeed * timeStep)));
   }

   /**
    * Fraction of the gap to the air speed closed in one step. Unlike a linear
    * pull on velocity, it can never overshoot.
    */
   private static double implicitFactor(double rate) {
      // A rate of 1 closes half the gap; the result stays below 1 for any non-negative rate.
      return rate / (1.0 + rate);
   }

   /** How fully the wake applies: 0 broadside, 1 directly behind the wearer. */
   private static double downstreamFactor(AnchorFrame frame, Vec3d bodyAir) {
      double airspeed = bodyAir.length();
      // Below MIN_AIRSPEED the direction is undefined, so calm air gives no wake.
      return airspeed > MIN_AIRSPEED
         ? Math.clamp(bodyAir.dot(frame.axisZ()) / airspeed, 0.0, 1.0)
         : 0.0;
   }

   /** How far behind the back this point lies, in pixels, measured from the frame origin. */
   private static double behindBackPixels(AnchorFrame frame, Vec3d position) {
      return position.subtract(frame.origin()).dot(frame.axisZ()) / frame.blocksPerPixel() - 0.5;
   }

   private double wave(double along, int column, double phase) {
      double waveNumber = 2.0 * Math.PI / tuning.flutterWavelength();
      // Column 1 runs 0.7 radians ahead in the first wave and behind in the second, so the two
      // edges never move in lockstep.
      double edgeLag = column * EDGE_PHASE_LAG;
      // A frequency ratio of 1.618 is no simple fraction, so the sum does not repeat quickly; its
      // value stays within -1.5 to 1.5.
      return Math.sin(phase - waveNumber * along + seedPhase + edgeLag)
         + SECOND_WAVE_AMPLITUDE * Math.sin(
            SECOND_WAVE_FREQUENCY_RATIO * phase - SECOND_WAVE_NUMBER_RATIO * waveNumber * along
               + SECOND_WAVE_SEED_RATIO * seedPhase + SECOND_WAVE_PHASE - edgeLag
         );
   }

   /**
    * Per-row surface normals from the cloth's current shape, so forces follow
    * the cloth's twist. Degenerate rows fall back to the frame's Z axis.
    */
   private void updateRowNormals(Cloth cloth, AnchorFrame frame) {
      int hemRow = cloth.getRows() - 1;
      for (int row = 0; row <= hemRow; row++) {
         Vec3d across = cloth.positionOf(Cloth.pointIndex(row, 1)).subtract(cloth.positionOf(Cloth.pointIndex(row, 0)));

         // Central difference inside the cloth; the top and hem rows fall back to a one-sided
         // difference.
         int above = Math.max(row - 1, 0);
         int below = Math.min(row + 1, hemRow);
         Vec3d along = cloth.positionOf(Cloth.pointIndex(below, 0))
            .add(cloth.positionOf(Cloth.pointIndex(below, 1)))
            .subtract(cloth.positionOf(Cloth.pointIndex(above, 0)))
            .subtract(cloth.positionOf(Cloth.pointIndex(above, 1)));

         Vec3d normal = across.cross(along).normalize();
         // A zero-length normal means the row is collapsed or its edges are parallel.
         rowNormals[row] = normal.lengthSquared() > 0.0 ? normal : frame.axisZ();
      }
   }

   private Medium medium(boolean inWater, double timeStep) {
      // In water the drag is multiplied by waterDrag, 5 with DEFAULT tuning.
      double dragScale = params.airResistance() * (inWater ? tuning.waterDrag() : 1.0);
      // Water does not only slow the cloth relative to moving air: it
      // also damps velocity itself.
      double damping = tuning.damping() * (inWater ? tuning.waterDrag() : 1.0);

      return new Medium(
         tuning.gravity() * params.gravity() * (inWater ? tuning.waterGravity() : 1.0),
         tuning.normalDrag() * dragScale,
         tuning.tangentialDrag() * dragScale,
         1.0 / (1.0 + damping * timeStep),
         inWater ? tuning.waterFlutter() : 1.0
      );
   }

   private record Medium(
      double gravity,
      double normalDrag,
      double tangentialDrag,
      double dampingFactor,
      double flutterScale
   ) {
   }

   private record Conditions(
      AnchorFrame frame,
      Medium medium,
      Vec3d anchorVelocity,
      Vec3d wind,
      Vec3d bodyAir,
      Vec3d verticalCarry,
      double wakeShield,
      double flutterAmplitude,
      double flutterPhase,
      double edgeLift,
      int windwardColumn,
      double timeStep
   ) {
   }
}
