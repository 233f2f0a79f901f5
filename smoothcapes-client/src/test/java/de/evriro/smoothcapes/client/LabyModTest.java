/*
 * Checks the cloak integration by starting the client with --labymod and driving it through laby
 * console lines, reading each reply by its index as ClientJobsTest does.
 */
package de.evriro.smoothcapes.client;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static de.evriro.smoothcapes.client.StandIn.line;
import static de.evriro.smoothcapes.client.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The LabyMod integration, with the LabyMod stand-in on the class path. */
class LabyModTest {
    @TempDir
    Path gameDir;

    private List<String> runWithLabyMod(Object... lines) throws Exception {
        return run(new String[] {"--gameDir", gameDir.toString(), "--labymod"}, lines);
    }

    @Test
    void integrationStartsDrawsDelegatedCloaksAndHonoursHiddenCapes() throws Exception {
        // Entry 4 is the status after start and a tick, 7 the frame after the cloak and animator
        // are set, 10 the frame with the integration off, 14 the frame after hiding me's cape and
        // 16 the settings screen.
        List<String> out = runWithLabyMod("/smoothcapes", "laby start", "tick", "/smoothcapes",
                "laby cloak alex 64 32", "laby animator smoothcapes:render", "frame", "/smoothcapes",
                "/smoothcapes set labymodIntegration false", "frame", "/smoothcapes set labymodIntegration true",
                "laby priority labymod", "laby hidecape me on", "frame", "/smoothcapes config", "screen");
        assertTrue(out.get(1).contains("LabyMod: starting"));
        assertTrue(out.get(4).contains("LabyMod: active, but not selected as cloak animation"));
        // The delegated cloak is drawn translucent with the cloak texture as its override, and the
        // integration's own layer draws nothing for alex.
        assertTrue(out.get(7).contains("alex: SmoothCapeLayer entity_translucent labymod:cloaks/alex vertices=264"));
        assertNull(line(out.get(7), "alex: LabyModCloakLayer"));
        assertTrue(out.get(8).contains("LabyMod: active\n"));
        // Switched off in the settings, the cloak is LabyMod's again.
        assertTrue(out.get(10).contains("alex: LabyModCloakLayer entity_solid labymod:cloaks/alex"));
        assertNull(line(out.get(10), "alex: SmoothCapeLayer entity_translucent"));
        // Hiding me's cape removes it, while alex's cloak is still drawn by the smooth layer.
        assertTrue(out.get(14).contains("me: no cape"));
        assertTrue(out.get(14).contains("alex: SmoothCapeLayer entity_translucent"));
        assertTrue(out.get(16).contains("  LabyMod cloaks: ON\n"));
    }

    @Test
    void failingLabyModCallTurnsTheIntegrationOffForTheSession() throws Exception {
        // An unknown priority value makes the call fail; even a valid priority afterwards leaves
        // alex to the integration's own layer.
        List<String> out = runWithLabyMod("laby start", "tick", "laby cloak alex 64 32", "laby animator smoothcapes:render",
                "laby hidecape me on", "laby priority bogus", "frame", "/smoothcapes", "laby priority labymod", "frame", "/smoothcapes");
        assertTrue(out.get(8).contains("LabyMod: failed, off for this session"));
        assertTrue(out.get(10).contains("alex: LabyModCloakLayer"));
        assertTrue(out.get(11).contains("LabyMod: failed, off for this session"));
    }

    @Test
    void labyModThatNeverStartsTimesOut() throws Exception {
        // The integration is still starting after 1199 ticks; the next tick, the 1200th in all,
        // ends the wait.
        List<String> out = runWithLabyMod("tick 1199", "/smoothcapes", "tick", "/smoothcapes");
        assertTrue(out.get(2).contains("LabyMod: starting"));
        assertTrue(out.get(4).contains("LabyMod: did not finish starting"));
    }
}
