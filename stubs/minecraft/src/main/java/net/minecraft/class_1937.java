/* Stand-in for the game's level: time, weather, sky and the water blocks. */
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_1937 {
    public long gameTime;
    public float rain;
    public float thunder;
    public final Set<class_2338> water = new HashSet<>();

    public long method_8510() {
        return gameTime;
    }

    /** The stand-in level is open ground: every block sees the sky. */
    public boolean method_8311(class_2338 position) {
        return true;
    }

    public float method_8430(float partialTick) {
        return rain;
    }

    public float method_8478(float partialTick) {
        return thunder;
    }

    public class_3610 method_8316(class_2338 position) {
        return water.contains(position) ? new class_3610(class_3486.field_15517) : class_3610.EMPTY;
    }
}
