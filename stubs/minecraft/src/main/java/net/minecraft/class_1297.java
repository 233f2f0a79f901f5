/* Stand-in for the game's entity: position, motion, rotation and the tick that moves it. */
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    public final String name;
    private final UUID uuid;
    public class_1937 level;
    public double x, y, z;
    public double vx, vy, vz;
    /** Head yaw and pitch in degrees. */
    public float yRot, xRot;
    public boolean crouching, swimming, inWater, sleeping, invisible, glowing;
    public class_1297 vehicle;

    public class_1297(String name, class_1937 level) {
        this.name = name;
        // Derives the UUID from the name, so entities with equal names share one, where the game
        // gives each entity a random UUID.
        this.uuid = UUID.nameUUIDFromBytes(name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.level = level;
    }

    /** The tick: the entity moves by its velocity. */
    public void method_5773() {
        x += vx;
        y += vy;
        z += vz;
    }

    public UUID method_5667() {
        return uuid;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public boolean method_18276() {
        return crouching;
    }

    public float method_36455() {
        return xRot;
    }

    public boolean method_5799() {
        return inWater;
    }

    /** Visually swimming. */
    public boolean method_20232() {
        return swimming;
    }

    public boolean method_41328(class_4050 pose) {
        return pose == class_4050.field_18078 && sleeping;
    }

    /** Where the head looks. */
    public class_243 method_5828(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new class_243(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public class_243 method_18798() {
        return new class_243(vx, vy, vz);
    }

    public class_1297 method_5854() {
        return vehicle;
    }

    public float method_5791() {
        return yRot;
    }

    public class_243 position() {
        return new class_243(x, y, z);
    }

    public double method_5858(class_1297 other) {
        return position().distanceToSqr(other.position());
    }

    public double method_5707(class_243 point) {
        return position().distanceToSqr(point);
    }

    public class_1937 method_73183() {
        return level;
    }
}
