/*
 * Checks how ConfigManager handles its JSON file under a temporary game directory. On load, a
 * missing or unparsable file falls back to defaults. On reload, a broken file leaves the config in
 * use unchanged. A failed write still puts the new config in use, and the physics generation
 * counter moves only when physics settings change. ConfigManager's state lives on between tests,
 * so each test first calls update or deletes the file to set up its own starting point.
 */
package de.evriro.smoothcapes.client.config;

import de.evriro.smoothcapes.config.CapeConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigManagerTest {
    @TempDir
    static Path gameDir;
    private static Path file;

    @BeforeAll
    static void pointTheLoaderAtTheGameDir() throws Exception {
        // ConfigManager finds its file through this property; the test at 143 reads back
        // config/smoothcapes.json, which confirms that update writes to the path built on the next
        // line.
        System.setProperty("standin.gameDir", gameDir.toString());
        file = Files.createDirectories(gameDir.resolve("config")).resolve("smoothcapes.json");
    }

    @Test
    void missingOrBrokenFileOnLoadGivesDefaults() throws Exception {
        // Moving the config in use away from defaults first means the check at 131 fails unless
        // load really resets it.
        ConfigManager.update(CapeConfig.defaults().with(CapeConfig.SEGMENTS, 8));
        // update has just written the file, so Files.delete finds it and does not throw.
        Files.delete(file);
        // An empty result for a missing file but a present one for a broken file (135) means a
        // present value reports a read failure, not a loaded config.
        assertTrue(ConfigManager.load().isEmpty());
        assertEquals(CapeConfig.defaults(), ConfigManager.getConfig());

        ConfigManager.update(CapeConfig.defaults().with(CapeConfig.SEGMENTS, 8));
        // Truncated JSON makes parsing fail on syntax.
        Files.writeString(file, "{\"segments\": ");
        assertTrue(ConfigManager.load().isPresent());
        assertEquals(CapeConfig.defaults(), ConfigManager.getConfig());
    }

    @Test
    void brokenFileOnReloadKeepsTheConfigInUse() throws Exception {
        CapeConfig twelve = CapeConfig.defaults().with(CapeConfig.SEGMENTS, 12);
        assertTrue(ConfigManager.update(twelve));
        assertEquals(twelve, CapeConfig.fromJson(Files.readString(file)));

        // This is valid JSON but an array rather than an object, so the read fails on shape
        // instead.
        Files.writeString(file, "[1, 2]");
        assertTrue(ConfigManager.reload().isPresent());
        assertEquals(twelve, ConfigManager.getConfig());
    }

    @Test
    void failedWriteStillPutsTheConfigInUse() throws Exception {
        Files.deleteIfExists(file);
        // A directory at the file's path makes the write fail.
        Files.createDirectory(file);
        try {
            CapeConfig calm = CapeConfig.defaults().with(CapeConfig.AMBIENT_WIND, false);
            assertFalse(ConfigManager.update(calm));
            assertEquals(calm, ConfigManager.getConfig());
        } finally {
            // The directory is removed in finally so later tests can write the file again, even if
            // an assertion failed.
            Files.delete(file);
        }
    }

    @Test
    void generationMovesOnlyWhenTheParamsChange() {
        ConfigManager.update(CapeConfig.defaults());
        int generation = ConfigManager.getPhysicsGeneration();
        // The debug cape and the render distance are not physics parameters, so the generation
        // must stay put.
        ConfigManager.update(CapeConfig.defaults().with(CapeConfig.DEBUG_TEST_CAPE, true).with(CapeConfig.MAX_DISTANCE, 20));
        assertEquals(generation, ConfigManager.getPhysicsGeneration());

        // Gravity is a physics parameter, so the generation moves and getParams reflects the new
        // value.
        ConfigManager.update(CapeConfig.defaults().with(CapeConfig.GRAVITY, 2.0));
        assertNotEquals(generation, ConfigManager.getPhysicsGeneration());
        assertEquals(2.0, ConfigManager.getParams().gravity());
    }
}
