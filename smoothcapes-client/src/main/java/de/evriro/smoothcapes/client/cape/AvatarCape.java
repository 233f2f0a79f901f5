package de.evriro.smoothcapes.client.cape;

import de.evriro.smoothcapes.client.config.ConfigManager;
import de.evriro.smoothcapes.physics.CapeSimulation;
import de.evriro.smoothcapes.physics.SimulationQuality;

import java.util.UUID;

import net.minecraft.class_11890;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Owns one avatar's cape simulation and manages its lifecycle: created on demand, kept
 * while the avatar is rendered, and discarded once the avatar has gone unrendered for
 * {@link #TICKS_KEPT_UNRENDERED} ticks. The simulation is rebuilt when the physics
 * settings change the segment count, and updated in place for other changes.
 */
public final class AvatarCape {

    /**
     * Ticks an avatar may go without receiving a render before the simulation is discarded.
     */
    private static final int TICKS_KEPT_UNRENDERED = 5 * 20;

    /**
     * Ticks without a render before the avatar counts as off-screen.
     */
    private static final int TICKS_UNTIL_OFF_SCREEN = 4;

    /** The live simulation; null before the first use or after a discard. */
    @Nullable private CapeSimulation simulation;

    /**
     * Physics generation the simulation was built or last updated for. A mismatch with the current
     * generation triggers a rebuild or an in-place update.
     */
    private int generation;
    /** Ticks since the avatar last rendered; 0 while actively rendered. */
    private int ticksSinceRendered;
    /** The quality tier carried from tick to tick; see {@link #quality(double)}. */
    private SimulationQuality quality = SimulationQuality.FULL;

    /**
     * Render path: the simulation to draw from, creating it if needed.
     */
    public @NotNull CapeSimulation forRendering(@NotNull class_11890 player) {
        // Rendering resets the count, which keeps forTick from discarding and quality() from
        // forcing LOW.
        this.ticksSinceRendered = 0;
        return this.ensureSimulation(player);
    }

    /**
     * Tick path: the simulation to advance, or null once it should be discarded.
     *
     * @param keepAlive true keeps the simulation alive regardless of rendering; otherwise
     *                  it only survives while it exists and was rendered recently enough.
     */
    @Nullable
    CapeSimulation forTick(@NotNull class_11890 player, boolean keepAlive) {
        // keepAlive skips the unrendered counter entirely, so the simulation is created if missing
        // and never discarded here.
        if (keepAlive) return this.ensureSimulation(player);

        // Short-circuit: the counter only advances while a simulation exists. At 20 ticks a second
        // the limit is 100, so ticks 1 to 100 after a render survive and tick 101 discards.
        if (this.simulation == null || ++this.ticksSinceRendered > TICKS_KEPT_UNRENDERED) {
            this.simulation = null; // release even if nothing calls discard()
            return null;
        }
        return this.ensureSimulation(player);
    }

    /** Advances this avatar's quality tier one step and yields the tier to simulate at. */
    @NotNull SimulationQuality quality(double distanceToCamera) {
        // The previous tier is passed in, so the new tier can depend on the old one.
        this.quality = SimulationQuality.forDistance(distanceToCamera, this.quality);
        // Off-screen avatars simulate at low quality; on-screen avatars keep their distance tier.
        return this.ticksSinceRendered > TICKS_UNTIL_OFF_SCREEN ? SimulationQuality.LOW : this.quality;
    }

    public boolean isSimulating() { return this.simulation != null; }

    void discard() { this.simulation = null; }

    private CapeSimulation ensureSimulation(class_11890 player) {
        var currentGeneration = ConfigManager.getPhysicsGeneration();
        var simulation = this.simulation;
        // Checked on every access, so a settings change reaches a live simulation on its next use
        // from either path.
        if (simulation == null || this.generation != currentGeneration) {
            var params = ConfigManager.getParams();
            // Rebuild only when the segment count changed; otherwise keep the simulation
            // and apply the new parameters in place.
            if (simulation == null || simulation.getSegments() != params.segments()) {
                simulation = new CapeSimulation(params, seed(player.method_5667()));
                this.simulation = simulation;
            } else {
                simulation.updateParams(params);
            }
            this.generation = currentGeneration;
        }
        return simulation;
    }

    /**
     * Both UUID halves fold into one value, so a rebuilt simulation for the same avatar gets the
     * same seed.
     */
    private static long seed(UUID uuid) {
        return uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
    }
}
