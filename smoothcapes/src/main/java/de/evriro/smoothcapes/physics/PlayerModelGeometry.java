package de.evriro.smoothcapes.physics;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Holds only constants, so it is never instantiated.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class PlayerModelGeometry {
   /** One block is 16 model pixels. */
   public static final double PIXELS_PER_BLOCK = 16.0;

   public static final double MODEL_SCALE = 0.9375; // 15 / 16
   public static final double MODEL_Y_OFFSET = 1.501;

   /** How far the whole crouching model is drawn lower. */
   public static final double CROUCH_RENDER_DROP = 0.125;

   // Cape pivot and size, in pixels.
   public static final double CAPE_PIVOT_Z = 2.0;
   /**
    * At 16 pixels per block the cape is 0.625 blocks wide, 1 block long and 0.0625 blocks thick.
    */
   public static final double CAPE_WIDTH = 10.0;
   public static final double CAPE_LENGTH = 16.0;
   public static final double CAPE_THICKNESS = 1.0;

   public static final double TORSO_LENGTH = 12.0;
   /** Z coordinate of the torso's back plane. */
   public static final double TORSO_BACK_Z = 2.0;
   public static final double HIP_Y = 12.0;

   public static final double CROUCH_BODY_PITCH = 0.5;
   public static final double CROUCH_BODY_DROP = 3.2;
   public static final double CROUCH_LEG_SHIFT_Z = 4.0;

   public static final Vec3d CHESTPLATE_CAPE_OFFSET = new Vec3d(0.0, -0.85, 1.1);
   /** Thickness of the armor layers over the body. */
   public static final double CHESTPLATE_THICKNESS = 1.0;
   public static final double LEGGINGS_THICKNESS = 0.5;
}
