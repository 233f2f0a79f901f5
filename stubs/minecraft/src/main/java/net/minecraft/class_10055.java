/* Stand-in for the game's avatar render state, with Fabric API's extra data. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

public class class_10055 {
    /** Invisible. */
    public boolean field_53333;
    /** Cape part shown. */
    public boolean field_53532;
    /** Chest equipment. */
    public class_1799 field_53418 = class_1799.EMPTY;
    /** Skin. */
    public class_8685 field_53520;
    /** Outline color. */
    public int field_61821;
    public boolean glowing;
    public boolean crouching;
    private final Map<RenderStateDataKey<?>, Object> data = new HashMap<>();

    /** Appears glowing, so it gets an outline. */
    public boolean method_72997() {
        return glowing;
    }

    public <T> void setData(RenderStateDataKey<T> key, T value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(RenderStateDataKey<T> key) {
        return (T) data.get(key);
    }
}
