package de.evriro.smoothcapes.physics;

/** Look-and-feel values for the cape simulation. */
@lombok.Builder(toBuilder = true)
record ClothTuning(
   double gravity,
   double normalDrag,
   double tangentialDrag,
   double damping,
   double linearInertia,
   double angularInertia,

   /** Scales how much of the wearer's vertical motion is treated as airflow. */
   double verticalAirScale,

   /** Strength of the wake behind the wearer that shields the cloth from relative air. */
   double wakeStrength,
   double wakeLength,

   /** Base bending rigidity, spread over {@link #bendRange} by stiffness. */
   double bendRigidity,
   double bendRange,
   double shearCompliance,
   double twistCompliance,

   /** How strongly flutter pushes the cloth along its normals. */
   double flutterStrength,
   double flutterMaxAirspeed,

   /** Flapping frequency: a fixed base plus an airspeed term, capped. */
   double flutterBaseFrequency,
   double flutterFrequencyPerSpeed,
   double flutterMaxFrequency,

   /** Flutter wavelength along the cape's length. */
   double flutterWavelength,

   /** Extra windward-edge lift per unit of squared crossflow airspeed. */
   double edgeLift,

   double contactFriction,

   /** Multipliers applied in water: gravity, drag and damping, flutter. */
   double waterGravity,
   double waterDrag,
   double waterFlutter
) {
   /** Default tuning. */
   static final ClothTuning DEFAULT = builder()
      .gravity(14.0)
      .normalDrag(0.9)
      .tangentialDrag(0.4)
      .damping(3.0)
      .linearInertia(0.15)
      .angularInertia(0.5)
      .verticalAirScale(0.2)
      .wakeStrength(0.8)
      .wakeLength(5.0)
      .bendRigidity(0.035)
      .bendRange(30.0)
      .shearCompliance(0.15)
      .twistCompliance(0.07)
      .flutterStrength(0.35)
      .flutterMaxAirspeed(7.0)
      .flutterBaseFrequency(1.0)
      .flutterFrequencyPerSpeed(0.12)
      .flutterMaxFrequency(2.2)
      .flutterWavelength(0.7)
      .edgeLift(0.4)
      .contactFriction(0.02)
      .waterGravity(0.25)
      .waterDrag(5.0)
      .waterFlutter(0.4)
      .build();

   /**
    * Bend rigidity for a stiffness in 0..1, spread logarithmically over
    * bendRange around bendRigidity.
    */
   double bendRigidityFor(double stiffness) {
      // Stiffness 0 gives bendRigidity / bendRange, 0.5 gives bendRigidity and 1 gives
      // bendRigidity * bendRange. With DEFAULT values that is 0.035 / 30, about 0.00117, then
      // 0.035, then 1.05, so equal stiffness steps multiply rigidity by equal factors.
      return bendRigidity * Math.pow(bendRange, 2.0 * stiffness - 1.0);
   }
}
