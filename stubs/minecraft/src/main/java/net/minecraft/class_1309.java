/* Stand-in for the game's living entity: body yaw, equipment, swimming and gliding. */
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    /** Body yaw in degrees. */
    public float field_6283;
    public boolean fallFlying;
    private int fallFlyingTicks;
    public final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);

    public class_1309(String name, class_1937 level) {
        super(name, level);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        fallFlyingTicks = fallFlying ? fallFlyingTicks + 1 : 0;
    }

    public float method_6024(float partialTick) {
        return swimming ? 1.0F : 0.0F;
    }

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.EMPTY);
    }

    /** Spin attack; the stand-in has no tridents. */
    public boolean method_6123() {
        return false;
    }

    public boolean method_6128() {
        return fallFlying;
    }

    public int method_6003() {
        return fallFlyingTicks;
    }

    public float method_55693() {
        return 1.0F;
    }
}
