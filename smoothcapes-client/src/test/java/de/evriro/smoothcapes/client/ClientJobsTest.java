/*
 * Drives the mod's jobs end to end through run, which starts the client in a temporary game
 * directory, feeds it console lines and returns their replies in a list. Entry i holds the reply
 * to the i-th console line, entry 0 comes before the first line, and a lambda Action adds no
 * entry, so inserting a command shifts every later index. Config tests go through the
 * smoothcapes.json file that ConfigManager reads and writes, and render tests read the per-avatar
 * lines that frame prints.
 */
package de.evriro.smoothcapes.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static de.evriro.smoothcapes.client.StandIn.hem;
import static de.evriro.smoothcapes.client.StandIn.line;
import static de.evriro.smoothcapes.client.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The jobs of the mod, run from the stand-in client's console with the mixins applied. */
class ClientJobsTest {
    /**
     * Console text for a config file that fails to parse at start; the broken-config test checks
     * that it appears exactly once.
     */
    private static final String BROKEN_TOAST = "toast: Smooth Capes - The config file is broken";

    /**
     * JUnit gives each test a fresh directory, so no config file carries over from one test to the
     * next.
     */
    @TempDir
    Path gameDir;

    private Path configFile() throws Exception {
        // Creates the config directory first, so a test can write the file before the client
        // starts and read back what it saved.
        return Files.createDirectories(gameDir.resolve("config")).resolve("smoothcapes.json");
    }

    private String savedConfig() throws Exception {
        return Files.readString(configFile());
    }

    @Test
    void startLoadsTheConfigAndTicksEveryCapeHolder() throws Exception {
        Files.writeString(configFile(), "{\"segments\": 20}");
        // Entry 1 is the status before any tick, 2 the tick and 3 the status again; no cape is
        // simulated until that first tick.
        List<String> out = run(gameDir, "/smoothcapes", "tick", "/smoothcapes");
        assertTrue(out.get(1).contains("Segments: 20"));
        assertTrue(out.get(1).contains("simulated capes: 0"));
        // The local player's cape is simulated by its entity tick, through the mixed-in CapeHolder.
        assertTrue(out.get(3).contains("simulated capes: 1"));
    }

    @Test
    void brokenConfigGivesDefaultsAndOneToastOnceLoadingEnds() throws Exception {
        // Truncated JSON makes loading fail, so ConfigManager.load falls back to the defaults,
        // which show as 16 segments.
        Files.writeString(configFile(), "{\"segments\": ");
        // The toast appears only in the reply to the lone tick, the fourth tick overall; the three
        // ticks before it and the five after print none.
        List<String> out = run(gameDir, "/smoothcapes", "tick 3", "tick", "tick 5");
        assertTrue(out.get(1).contains("Segments: 16"));
        assertFalse(out.get(2).contains("toast"));
        assertTrue(out.get(3).contains(BROKEN_TOAST));
        assertFalse(out.get(4).contains("toast"));
    }

    @Test
    void capeSwingsBackWhileRunningAndOnlyNearbyRenderedOthersAreSimulated() throws Exception {
        // Runs forward at vz 0.3 for 20 ticks, then stops and returns to z 0 before the distance
        // checks, which measure from there.
        List<String> out = run(gameDir, "frame", "pose me vz=0.3", "tick 20", "frame",
                "pose me vz=0 z=0", "/smoothcapes set maxDistance 8", "tick", "frame", "/smoothcapes", "tick 101", "/smoothcapes",
                "/smoothcapes set simulateOtherPlayers false", "frame");
        // hem reads the hem coordinates from the layer's line for me; indices 1 and 2 of the
        // running frame are compared with the resting one.
        double[] resting = hem(line(out.get(1), "me: SmoothCapeLayer"));
        double[] running = hem(line(out.get(4), "me: SmoothCapeLayer"));
        assertTrue(running[2] > resting[2] + 5.0, "hem swung back: " + running[2]);
        assertTrue(running[1] < resting[1], "hem lifted: " + running[1]);

        // alex stands 10 blocks away, beyond maxDistance 8; dummy 3 blocks.
        assertTrue(out.get(8).contains("alex: vanilla"));
        assertTrue(out.get(8).contains("dummy: SmoothCapeLayer"));
        // After one tick two capes are simulated, the local player's and dummy's, while alex falls
        // back to the vanilla cape.
        assertTrue(out.get(9).contains("simulated capes: 2"));
        // dummy went unrendered for 101 ticks; the local player's cape is kept.
        assertTrue(out.get(11).contains("simulated capes: 1"));
        // With other players' simulation off, dummy draws the vanilla cape while the local player
        // keeps the smooth one.
        assertTrue(out.get(13).contains("dummy: vanilla"));
        assertTrue(out.get(13).contains("me: SmoothCapeLayer"));
    }

    @Test
    void smoothCapeHidesWithWingsInvisibilityOrHiddenCapeAndOutlinesWhenGlowing() throws Exception {
        // Each pose change is followed by a frame, so the frames sit at the even indices 2 to 10.
        List<String> out = run(gameDir, "pose me glowing=true", "frame",
                "pose me glowing=false chest=elytra", "frame",
                "pose me chest=none invisible=true", "frame",
                "pose me invisible=false cape=off", "frame",
                "/smoothcapes set debugTestCape true", "frame");
        // 264 vertices is 16 vertices a segment for the default 16 segments plus 8 for the caps,
        // the same rule as the 12-segment case below.
        assertTrue(out.get(2).contains("me: SmoothCapeLayer entity_solid standin:textures/capes/me.png vertices=264"));
        assertTrue(out.get(2).contains("me: SmoothCapeLayer outline"));
        // An elytra in the chest slot, invisibility and a hidden cape each leave no cape at all.
        assertTrue(out.get(4).contains("me: no cape"));
        assertTrue(out.get(6).contains("me: no cape"));
        assertTrue(out.get(8).contains("me: no cape"));
        // The debug option gives bob the mod's own test texture.
        assertTrue(out.get(10).contains("bob: SmoothCapeLayer entity_solid smoothcapes:textures/test_cape.png"));
    }

    @Test
    void vanillaCapeIsSuppressedWhileTheSmoothCapeDrawsAndAnotherVetoHidesBoth() throws Exception {
        // veto on sets the flag that the ALLOW_CAPE_RENDER listener in CapeVetoTestMod reads.
        List<String> out = run(gameDir, "frame", "veto on", "frame", "veto off", "/smoothcapes toggle", "tick", "frame");
        assertTrue(out.get(1).contains("me: SmoothCapeLayer"));
        assertNull(line(out.get(1), "me: vanilla"));
        // The other mod's veto reaches the smooth layer through
        // VanillaCapeSuppression.othersAllowCape, so no cape is drawn at all.
        assertTrue(out.get(3).contains("me: no cape"));
        // After the toggle and a tick, the vanilla cape returns with its 24 vertices and the
        // smooth layer no longer draws.
        assertTrue(out.get(7).contains("me: vanilla entity_solid standin:textures/capes/me.png vertices=24"));
        assertNull(line(out.get(7), "me: SmoothCapeLayer"));
    }

    @Test
    void statusListsEveryOptionAndTheState() throws Exception {
        String status = run(gameDir, "/smoothcapes").get(1);
        // Fourteen lines in all, so adding or removing an option changes this count.
        assertEquals(14, status.lines().count(), status);
        assertTrue(status.contains("Max distance: 64"));
        assertTrue(status.contains("Test cape: OFF"));
        // The state line must come last; it reports the integration as not installed because this
        // run starts without the --labymod flag.
        assertTrue(status.endsWith("Smooth capes: ON, simulated capes: 0, LabyMod: not installed\n"));
    }

    @Test
    void toggleSwitchesTheModOffAndSavesIt() throws Exception {
        List<String> out = run(gameDir, "/smoothcapes toggle", "/smoothcapes");
        assertTrue(out.get(1).contains("Smooth capes disabled."));
        assertTrue(out.get(2).contains("Smooth capes: OFF"));
        // Toggling writes through to the file, so the saved JSON holds the disabled flag.
        assertTrue(savedConfig().contains("\"enabled\": false"));
    }

    @Test
    void setChangesOneOptionWithinItsBounds() throws Exception {
        // 100 segments, gravity 3.5 and the non-boolean weatherWind value each get an error reply
        // and leave the option as it was.
        List<String> out = run(gameDir, "/smoothcapes set segments 12", "/smoothcapes set segments 100",
                "/smoothcapes set gravity 3.5", "/smoothcapes set weatherWind maybe", "/smoothcapes set stiffness 0.25", "/smoothcapes", "tick", "frame");
        assertTrue(out.get(1).contains("Segments set to 12."));
        assertTrue(out.get(2).startsWith("error: "));
        assertTrue(out.get(3).startsWith("error: "));
        assertTrue(out.get(4).startsWith("error: "));
        assertTrue(out.get(6).contains("Segments: 12"));
        assertTrue(out.get(6).contains("Stiffness: 0.25"));
        // Gravity stays at its default of 1 after the rejected 3.5; the trailing newline keeps
        // values such as 1.5 from matching.
        assertTrue(out.get(6).contains("Gravity: 1\n"));
        assertTrue(savedConfig().contains("\"segments\": 12"));
        // The live simulation is rebuilt with 12 segments: 16 vertices a segment and 8 for the caps.
        assertTrue(out.get(8).contains("me: SmoothCapeLayer entity_solid standin:textures/capes/me.png vertices=200"));
    }

    @Test
    void resetRestoresTheDefaults() throws Exception {
        List<String> out = run(gameDir, "/smoothcapes set segments 12", "/smoothcapes reset", "/smoothcapes");
        assertTrue(out.get(2).contains("All settings reset to their defaults."));
        assertTrue(out.get(3).contains("Segments: 16"));
        // Reset writes the defaults to the file as well, not only to the config in use.
        assertTrue(savedConfig().contains("\"segments\": 16"));
    }

    @Test
    void reloadReadsTheFileAndKeepsTheConfigWhenItIsBroken() throws Exception {
        Path file = configFile();
        // The actions rewrite the file between commands without adding an entry, so entry 1 is the
        // first reload.
        List<String> out = run(gameDir,
                (StandIn.Action) () -> Files.writeString(file, "{\"segments\": 24}"), "/smoothcapes reload", "/smoothcapes",
                (StandIn.Action) () -> Files.writeString(file, "{\"segments\": 8"), "/smoothcapes reload", "/smoothcapes");
        assertTrue(out.get(1).contains("Config reloaded."));
        assertTrue(out.get(2).contains("Segments: 24"));
        // The second file lacks its closing brace, so reload reports an error and, as
        // ConfigManager.reload does on failure, keeps 24 segments.
        assertTrue(out.get(3).startsWith("error: The config file is broken and was not loaded: "));
        assertTrue(out.get(4).contains("Segments: 24"));
    }

    @Test
    void configCommandOpensTheSettingsScreen() throws Exception {
        String screen = run(gameDir, "/smoothcapes config", "screen").get(2);
        assertTrue(screen.startsWith("screen: Smooth Capes\n"));
        // Seventeen lines, with the title first and the Reset and Done buttons last.
        assertEquals(17, screen.lines().count(), screen);
        assertTrue(screen.contains("  Segments: 16 knob="));
        assertTrue(screen.contains("  Reset\n  Done\n"));
    }

    @Test
    void settingsScreenEditsADraftThatClosingSaves() throws Exception {
        Path file = configFile();
        // Closing with esc saves the draft: a drag to 0.5 lands on index 30 of 0..60, which is
        // 1.5.
        List<String> out = run(gameDir, "/smoothcapes config", "click Ambient wind", "screen", "drag Gravity 0.5", "esc", "/smoothcapes",
                "/smoothcapes config", "click Reset", "click Done", "/smoothcapes",
                (StandIn.Action) () -> {
                    // Replacing the file with a directory makes writing fail, so closing the
                    // screen this time shows the save-failed toast.
                    Files.delete(file);
                    Files.createDirectory(file);
                },
                "/smoothcapes config", "drag Gravity 0.9", "esc");
        assertTrue(out.get(3).contains("  Ambient wind: OFF\n"));
        // With ambient wind off in the draft, the options that depend on it are marked inactive
        // but keep their values.
        assertTrue(out.get(3).contains("  Wind strength: 1 knob=0.333 (inactive)"));
        assertTrue(out.get(3).contains("  Weather wind: ON (inactive)"));
        assertTrue(out.get(3).contains("  LabyMod cloaks: ON (inactive)"));
        assertTrue(out.get(6).contains("Gravity: 1.5\n"));
        assertTrue(out.get(6).contains("Ambient wind: OFF"));
        assertTrue(out.get(10).contains("Gravity: 1\n"));
        assertTrue(out.get(10).contains("Ambient wind: ON"));
        assertTrue(out.get(13).contains("toast: Smooth Capes - The settings could not be saved."));
    }

    @Test
    void arrowKeysStepASliderAndAReleasedDragSnapsTheKnob() throws Exception {
        // The right and left arrows step Segments from 16 to 17 and Max distance from 64 to 63.
        String screen = run(gameDir, "/smoothcapes config", "key Segments right", "key Max distance left", "drag Gravity 0.51", "screen").get(5);
        assertTrue(screen.contains("  Segments: 17 knob="));
        assertTrue(screen.contains("  Max distance: 63 knob="));
        // Index 31 of 0..60 is 1.55; its knob sits in the middle of its span, 31.5 / 61.
        assertTrue(screen.contains("  Gravity: 1.55 knob=0.516"));
    }

    @Test
    void settingsKeyOpensTheScreenOnceBound() throws Exception {
        // K does nothing until it is bound; each press is followed by a tick before the screen is
        // read.
        List<String> out = run(gameDir, "press K", "tick", "screen", "bind key.smoothcapes.open_settings K", "press K", "tick", "screen");
        assertTrue(out.get(3).contains("no screen"));
        assertTrue(out.get(7).startsWith("screen: Smooth Capes\n"));
    }

    @Test
    void skinCustomizationScreenOpensTheSettings() throws Exception {
        // Pressing esc on the settings screen opened from Skin Customization returns to that
        // screen.
        List<String> out = run(gameDir, "open skin", "screen", "click Smooth Capes...", "screen", "esc", "screen");
        assertTrue(out.get(2).contains("  Smooth Capes...\n"));
        assertTrue(out.get(4).startsWith("screen: Smooth Capes\n"));
        assertTrue(out.get(6).startsWith("screen: Skin Customization\n"));
    }

    @Test
    void modMenuOpensTheSettings() throws Exception {
        assertTrue(run(gameDir, "open modmenu", "screen").get(2).startsWith("screen: Smooth Capes\n"));
    }

    @Test
    void waveyCapesKeepsTheVanillaCape() throws Exception {
        // When started with --waveycapes, the mod reports the other cape mod and leaves only the
        // vanilla cape drawn.
        List<String> out = run(new String[] {"--gameDir", gameDir.toString(), "--waveycapes"}, "/smoothcapes", "tick", "frame");
        assertTrue(out.get(1).contains("WaveyCapes is installed, so Smooth Capes leaves capes to it."));
        assertTrue(out.get(3).contains("me: vanilla"));
        assertFalse(out.get(3).contains("SmoothCapeLayer"));
    }
}
