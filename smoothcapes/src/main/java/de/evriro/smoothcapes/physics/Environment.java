package de.evriro.smoothcapes.physics;

import org.jetbrains.annotations.NotNull;

/** Air and water around the wearer. A non-finite wind is replaced by calm air. */
public record Environment(@NotNull Vec3d wind, boolean inWater) {
   /** Calm air outside the water. */
   public static final Environment CALM = new Environment(Vec3d.ZERO, false);

   public Environment {
      // Replacing NaN or infinite wind keeps it from spreading into every particle's air.
      if (!wind.isFinite()) {
         wind = Vec3d.ZERO;
      }
   }

   @NotNull
   public Vec3d wind() {
      return this.wind;
   }
}
