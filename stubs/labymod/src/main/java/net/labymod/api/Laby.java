/* Stand-in for LabyMod's API entry: started once the console says "laby start". */
package net.labymod.api;

import net.labymod.api.configuration.labymod.main.laby.ingame.CosmeticsConfig;
import net.labymod.api.user.shop.cloak.CloakCosmeticService;

public final class Laby {
    private static final CloakCosmeticService CLOAKS = new CloakCosmeticService();
    private static final CosmeticsConfig COSMETICS = new CosmeticsConfig();
    private static volatile boolean initialized;

    private Laby() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void finishStarting() {
        initialized = true;
    }

    public static References references() {
        return () -> CLOAKS;
    }

    public static API labyAPI() {
        return () -> () -> () -> COSMETICS;
    }

    /** LabyMod's services. */
    public interface References {
        CloakCosmeticService cloakCosmeticService();
    }

    /** LabyMod's API. */
    public interface API {
        Config config();
    }

    /** LabyMod's settings. */
    public interface Config {
        Ingame ingame();
    }

    /** LabyMod's in-game settings. */
    public interface Ingame {
        CosmeticsConfig cosmetics();
    }
}
