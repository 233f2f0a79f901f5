package de.evriro.smoothcapes.physics;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/** Infinite plane restricted to model-space points inside an axis band. */
public record PlaneCollider(
   @NotNull Vec3d normal,
   double offset,
   @NotNull Vec3d bandAxis,
   double bandMin,
   double bandMax
) {
   @Contract(pure = true)
   public boolean appliesTo(@NotNull Vec3d point) {
      return appliesTo(point.x(), point.y(), point.z());
   }

   @Contract(pure = true)
   public double signedDistance(@NotNull Vec3d point) {
      return signedDistance(point.x(), point.y(), point.z());
   }

   @Contract(pure = true)
   boolean appliesTo(double x, double y, double z) {
      double along = bandAxis.x() * x + bandAxis.y() * y + bandAxis.z() * z;

      // Both band limits are inclusive.
      return along >= bandMin && along <= bandMax;
   }

   @Contract(pure = true)
   double signedDistance(double x, double y, double z) {
      // Positive on the side the normal points to; it is a true distance only for a unit normal.
      return normal.x() * x + normal.y() * y + normal.z() * z - offset;
   }

   /**
    * Re-expresses this collider in the source space of {@code childToParent},
    * so it can be tested against points given in the child part's space.
    */
   @Contract(pure = true)
   @NotNull PlaneCollider inChildSpace(@NotNull ModelTransform childToParent) {
      // A rotation's transpose is its inverse. For normal (0,0,1), offset 2 and translation
      // (0,0,0.5), the child offset is 2 - 0.5 = 1.5.
      Mat3 parentToChild = childToParent.rotation().transpose();
      Vec3d translation = childToParent.translation();

      // Directions rotate into the child's axes; offset and band limits
      // shift by the translation measured along their own axes.
      return new PlaneCollider(
         parentToChild.transform(normal),
         offset - normal.dot(translation),
         parentToChild.transform(bandAxis),
         bandMin - bandAxis.dot(translation),
         bandMax - bandAxis.dot(translation)
      );
   }
}
