package de.evriro.smoothcapes.client.compat;

import de.evriro.smoothcapes.client.cape.CapePolicy;
import de.evriro.smoothcapes.client.config.ConfigManager;
import de.evriro.smoothcapes.config.CapeConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import net.labymod.api.Laby;
import net.labymod.api.client.component.Component;
import net.labymod.api.client.entity.player.Player;
import net.labymod.api.configuration.labymod.main.laby.ingame.CosmeticsConfig;
import net.labymod.api.user.GameUser;
import net.labymod.api.user.shop.CloakPriority;
import net.labymod.api.user.shop.cloak.CloakCosmeticService;
import net.labymod.api.user.shop.cloak.ExternalCloakRenderer;
import net.labymod.api.user.shop.cloak.RenderedCloak;
import net.minecraft.class_11890;
import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Everything that touches the LabyMod API is confined to this class.
 *
 * <p>Registers Smooth Capes as cloak animation with LabyMod's cloak service and tells LabyMod for which
 * players Smooth Capes renders the cloak: those whose cape it simulates.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
final class LabyModCompat implements ExternalCloakRenderer, CloakProvider {

    /** The {@code modid:name} identifier LabyMod persists as cloak animator. */
    private static final String ID = "smoothcapes:render";
    private static final String DISPLAY_NAME = "Smooth Capes";

    /**
     * How long after LabyMod asked about a player it still counts as delegating that player's cloak
     * to us.
     */
    private static final long DELEGATION_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(1);

    /** Pruning bound for the {@link #delegatedAt} bookkeeping, see {@link #rememberDelegation}. */
    private static final int PRUNE_THRESHOLD = 256;

    private final CloakCosmeticService service;
    /**
     * Maps player id to the System.nanoTime reading of the last hand-over; written by
     * rendersCloakOf, read by isSelected and isDelegatedToUs.
     */
    private final Map<UUID, Long> delegatedAt = new ConcurrentHashMap<>();
    /** Turns false on {@link #shutdown()}. */
    private volatile boolean active = true;

    /**
     * Registers with LabyMod or returns null while it is still starting.
     *
     * @throws Throwable if LabyMod rejects the registration
     */
    static @Nullable CloakProvider register() {
        // Returning null rather than throwing lets the caller retry on a later tick.
        if (!Laby.isInitialized()) return null;

        var service = Laby.references().cloakCosmeticService();
        if (service == null) return null;

        var compat = new LabyModCompat(service);
        try {
            service.register(compat);
        } catch (Throwable error) {
            // A renderer that could not be registered must not keep answering hooks
            compat.shutdown();
            // Rethrown after shutdown so the caller sees the rejection.
            throw error;
        }
        return compat;
    }

    @Override
    public @NotNull String id() {
        return LabyModCompat.ID;
    }

    @Override
    public @NotNull Component displayName() {
        return Component.text(LabyModCompat.DISPLAY_NAME);
    }

    @Override
    public boolean rendersCloakOf(@NotNull Player player) {
        // After shutdown every player's cloak stays with LabyMod.
        if (!this.active)
            return false;

        // Answering false leaves the cloak to LabyMod, which is the safe direction
        try {
            if (!LabyModCompat.takesOver(player))
                return false;

            // Recorded only when taking over; this makes isSelected true for the next second.
            this.rememberDelegation(player.getUniqueId());
            return true;
        } catch (VirtualMachineError fatal) {
            throw fatal;
        } catch (Throwable error) {
            this.shutdown();
            LabyModIntegration.fail(error);
            return false;
        }
    }

    @Override
    public @Nullable LabyCloak cloakOf(@NotNull class_11890 avatar) {
        if (!this.active || !(avatar instanceof Player player))
            return null;

        var cloak = this.service.renderedCloak(player);
        if (cloak == null)
            return null;

        return new LabyCloak((class_2960) cloak.texture().getMinecraftLocation(),
            cloak.textureWidth(), cloak.textureHeight(), this.isDelegatedToUs(player));
    }

    @Override
    public boolean hidesSkinCape(@NotNull class_11890 avatar) {
        if (!this.active || !(avatar instanceof Player player))
            return false;

        var user = player.gameUser();
        if (user == null || !user.hasTag(GameUser.HIDE_CAPE))
            return false;

        var cosmetics = LabyModCompat.cosmetics();
        // Boolean.TRUE.equals also yields false when the setting returns null.
        return Boolean.TRUE.equals(cosmetics.renderCosmetics().get())
            && cosmetics.cloakPriority().get() == CloakPriority.LABYMOD;
    }

    @Override
    public boolean isSelected() {
        if (!this.active)
            return false;

        if (LabyModCompat.isSelectedInSettings())
            return true;

        long now = System.nanoTime();
        // A single player handed over within the last second is enough.
        return this.delegatedAt.values().stream().anyMatch(askedAt -> LabyModCompat.isRecent(askedAt, now));
    }

    @Override
    public @Nullable String selectedAnimator() {
        return LabyModCompat.cosmetics().cloakAnimator().get();
    }

    @Override
    public void shutdown() {
        // The flag is cleared before the map, so hooks already see the provider as inactive while
        // it empties.
        this.active = false;
        this.delegatedAt.clear();
    }

    /**
     * Whether Smooth Capes simulates this player's cape and so draws their cloak instead of LabyMod.
     */
    private static boolean takesOver(Player player) {
        var config = ConfigManager.getConfig();
        return CapePolicy.isActive(config)
            && config.isLabymodIntegration()
            && player instanceof class_11890 avatar
            && CapePolicy.isSimulated(avatar, config);
    }

    private void rememberDelegation(UUID playerId) {
        long now = System.nanoTime();
        this.delegatedAt.put(playerId, now);
        // Entries of players no longer asked about would pile up over a session, so expired ones are
        // pruned once the map grows past the threshold
        if (this.delegatedAt.size() > LabyModCompat.PRUNE_THRESHOLD)
            this.delegatedAt.values().removeIf(askedAt -> !LabyModCompat.isRecent(askedAt, now));
    }

    /**
     * Whether LabyMod currently delegates this player's cloak to us.
     *
     * <p>The selection in LabyMod's settings counts first, not only whether LabyMod happened to ask
     * about this player recently.
     */
    private boolean isDelegatedToUs(Player player) {
        // With the integration switched off in the config, nothing counts as delegated, even when
        // selected in LabyMod.
        if (!ConfigManager.getConfig().isLabymodIntegration())
            return false;
        if (LabyModCompat.isSelectedInSettings())
            return true;

        var askedAt = this.delegatedAt.get(player.getUniqueId());
        return askedAt != null && LabyModCompat.isRecent(askedAt, System.nanoTime());
    }

    private static boolean isRecent(long askedAt, long now) {
        // Compares the difference, which stays correct across System.nanoTime wrap-around; asked
        // 0.5 s ago gives 500,000,000 ns, within the 1,000,000,000 ns window.
        return now - askedAt <= LabyModCompat.DELEGATION_TIMEOUT_NANOS;
    }

    /**
     * Whether Smooth Capes is chosen as cloak animation in LabyMod's settings.
     */
    private static boolean isSelectedInSettings() {
        // Calling equals on the constant keeps an unset animator from throwing.
        return LabyModCompat.ID.equals(LabyModCompat.cosmetics().cloakAnimator().get());
    }

    private static CosmeticsConfig cosmetics() {
        return Laby.labyAPI().config().ingame().cosmetics();
    }
}
