package de.evriro.smoothcapes.client.compat;

import java.util.function.Function;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_11890;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Optional LabyMod integration: lets Smooth Capes draw LabyMod's cloaks on players whose cape it
 * simulates.
 *
 * <p>The rest of the mod only talks to this facade. It loads {@link LabyModCompat} only once LabyMod's
 * cloak API is present, and turns itself off for the session when a call into LabyMod fails.
 */
@Slf4j(topic = "smoothcapes")
public final class LabyModIntegration {

    private static final String CLOAK_SERVICE_CLASS = "net.labymod.api.user.shop.cloak.CloakCosmeticService";

    /**
     * Client ticks to keep trying to register before giving up on LabyMod finishing its startup.
     */
    private static final int MAX_REGISTRATION_ATTEMPTS = 1200;

    @Nullable
    private static volatile CloakProvider provider;
    @Getter
    @NotNull
    private static volatile Status status = Status.ABSENT;

    /** Failed registration attempts so far, counted on the client thread. */
    private static int registrationAttempts;

    public static void init() {
        if (!LabyModIntegration.isLabyModPresent())
            return;

        LabyModIntegration.status = Status.STARTING;
        // Registration is retried every client tick until LabyMod has started
        ClientTickEvents.END_CLIENT_TICK.register(client -> LabyModIntegration.tryRegister());
    }

    /**
     * The LabyMod cloak of the avatar, or null if it has none or the integration is off.
     */
    public static @Nullable LabyCloak cloakOf(@NotNull class_11890 avatar) {
        return LabyModIntegration.provider == null ? null
            : LabyModIntegration.call(current -> current.cloakOf(avatar), null);
    }

    /**
     * Whether LabyMod hides the skin cape of this avatar in favour of its own cloak.
     */
    public static boolean hidesSkinCape(@NotNull class_11890 avatar) {
        return LabyModIntegration.provider != null
            && LabyModIntegration.call(current -> current.hidesSkinCape(avatar), false);
    }

    /**
     * Whether Smooth Capes is chosen as cloak animation in LabyMod's settings or LabyMod recently
     * delegated a cloak to it.
     */
    public static boolean isSelected() {
        return LabyModIntegration.provider != null
            && LabyModIntegration.call(CloakProvider::isSelected, false);
    }

    /**
     * Calls into LabyMod with isolated failure: on any error the integration is shut down and the
     * fallback, which leaves LabyMod in charge, is returned.
     */
    private static <T> T call(Function<CloakProvider, T> query, T fallback) {
        var current = LabyModIntegration.provider;
        if (current == null)
            return fallback;
        try {
            return query.apply(current);
        } catch (VirtualMachineError fatal) {
            throw fatal;
        } catch (Throwable error) {
            LabyModIntegration.fail(error);
            return fallback;
        }
    }

    /**
     * Whether LabyMod's cloak service API is on the class path, checked without initializing it.
     */
    private static boolean isLabyModPresent() {
        try {
            Class.forName(LabyModIntegration.CLOAK_SERVICE_CLASS, false, LabyModIntegration.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError absent) {
            return false;
        }
    }

    private static void tryRegister() {
        if (LabyModIntegration.status != Status.STARTING)
            return;

        try {
            var registered = LabyModCompat.register();
            if (registered != null)
                LabyModIntegration.activate(registered);
            else if (++LabyModIntegration.registrationAttempts >= LabyModIntegration.MAX_REGISTRATION_ATTEMPTS) {
                LabyModIntegration.status = Status.TIMED_OUT;
                log.warn("LabyMod did not finish starting, the LabyMod integration stays off");
            }
        } catch (VirtualMachineError fatal) {
            throw fatal;
        } catch (Throwable error) {
            // An exception here would escape into the shared end-of-tick event
            LabyModIntegration.fail(error);
        }
    }

    private static void activate(CloakProvider registered) {
        LabyModIntegration.provider = registered;
        LabyModIntegration.status = Status.ACTIVE;
        log.info("LabyMod found: choose \"Smooth Capes\" as cloak animation in LabyMod's settings under Ingame, Cosmetics (cloak animation currently set to \"{}\")", registered.selectedAnimator());
    }

    /**
     * Turns the integration off for the rest of the session; LabyMod draws its cloaks itself again.
     */
    static void fail(@NotNull Throwable error) {
        // Out of action first, so no further query reaches the failed provider
        var toShutDown = LabyModIntegration.provider;
        LabyModIntegration.provider = null;
        if (toShutDown != null)
            toShutDown.shutdown();

        if (LabyModIntegration.status == Status.FAILED)
            return;

        LabyModIntegration.status = Status.FAILED;

        log.error("LabyMod integration failed and is off for this session, LabyMod draws its cloaks itself again", error);
    }

    private LabyModIntegration() {
        // Static class
    }

    /**
     * Where the LabyMod integration stands.
     */
    public enum Status {
        /**
         * LabyMod's cloak API is not present.
         */
        ABSENT,
        /**
         * LabyMod is present and registration is retried every client tick.
         */
        STARTING,
        /**
         * Registered with LabyMod's cloak service.
         */
        ACTIVE,
        /**
         * LabyMod did not finish starting within the allowed registration attempts.
         */
        TIMED_OUT,
        /**
         * A call into LabyMod failed; the integration is off for the rest of the session ({@link #fail}).
         */
        FAILED
    }

}
