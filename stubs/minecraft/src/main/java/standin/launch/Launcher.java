/*
 * Stand-in loader (what Fabric Loader's launcher does for a mod): builds the class loader that
 * transforms game and mod classes with the real Mixin library, reads every fabric.mod.json on the
 * class path, applies the mixin configs they name and hands over to the stand-in client.
 */
package standin.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
    /** A class only the LabyMod stand-in holds; its class path entry is left out without --labymod. */
    private static final String LABYMOD_MARKER = "net/labymod/api/Laby.class";
    private static final String WAVEYCAPES_DESCRIPTOR = "standin/waveycapes/fabric.mod.json";

    private static final Set<String> addedConfigs = new HashSet<>();
    private static IMixinTransformer transformer;
    private static volatile Session session;

    /** One mod as its fabric.mod.json describes it. */
    public record Mod(String id, Map<String, List<String>> entrypoints, List<String> mixins) {
    }

    /** What the loader found for the running client. */
    public record Session(GameClassLoader loader, List<Mod> mods, Path gameDir) {
    }

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        run(args, System.in, System.out);
    }

    public static Session session() {
        return session;
    }

    static IMixinTransformer transformer() {
        return transformer;
    }

    /** Starts a client with the given command-line arguments and runs its console until the input ends. */
    public static synchronized void run(String[] args, InputStream in, PrintStream out) throws Exception {
        Path gameDir = Path.of("run");
        boolean labymod = false, waveycapes = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--labymod" -> labymod = true;
                case "--waveycapes" -> waveycapes = true;
                default -> throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        Files.createDirectories(gameDir.resolve("config"));

        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty() && (labymod || !holds(entry, LABYMOD_MARKER))) {
                urls.add(Path.of(entry).toUri().toURL());
            }
        }
        GameClassLoader loader = new GameClassLoader(urls.toArray(URL[]::new), Launcher.class.getClassLoader());
        List<Mod> mods = new ArrayList<>();
        for (URL descriptor : Collections.list(loader.findResources("fabric.mod.json"))) {
            mods.add(read(descriptor));
        }
        if (waveycapes) {
            mods.add(read(loader.getResource(WAVEYCAPES_DESCRIPTOR)));
        }
        session = new Session(loader, List.copyOf(mods), gameDir);
        applyMixins(loader, mods);

        Class<?> client = Class.forName("standin.client.StandInClient", true, loader);
        Method start = client.getMethod("start", InputStream.class, PrintStream.class);
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            start.invoke(null, in, out);
        } catch (java.lang.reflect.InvocationTargetException failure) {
            throw failure.getCause() instanceof Exception cause ? cause : failure;
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    private static void applyMixins(GameClassLoader loader, List<Mod> mods) throws ClassNotFoundException {
        if (transformer == null) {
            MixinBootstrap.init();
        }
        for (Mod mod : mods) {
            for (String config : mod.mixins()) {
                if (addedConfigs.add(config)) {
                    Mixins.addConfiguration(config);
                }
            }
        }
        if (transformer == null) {
            try {
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("cannot start the Mixin environment", failure);
            }
            transformer = StandInMixinService.transformerFactory().createTransformer();
        }
        // Loading the targets now applies every mixin; one that cannot apply fails the start.
        Class.forName("net.minecraft.class_310", false, loader);
        // Fabric Loader instead transforms each target only when the game first loads it.
        for (Config config : Mixins.getConfigs()) {
            for (String target : config.getConfig().getTargets()) {
                Class.forName(target.replace('/', '.'), false, loader);
            }
        }
    }

    private static Mod read(URL descriptor) {
        try (InputStream stream = descriptor.openStream()) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, List<String>> entrypoints = new java.util.HashMap<>();
            if (json.has("entrypoints")) {
                for (Map.Entry<String, JsonElement> kind : json.getAsJsonObject("entrypoints").entrySet()) {
                    List<String> classes = new ArrayList<>();
                    // Fabric Loader also accepts an entrypoint written as an object with an
                    // adapter and a value; this stub reads only plain strings.
                    kind.getValue().getAsJsonArray().forEach(value -> classes.add(value.getAsString()));
                    entrypoints.put(kind.getKey(), classes);
                }
            }
            List<String> mixins = new ArrayList<>();
            if (json.has("mixins")) {
                // Fabric Loader also accepts a mixin entry as an object naming a config and an
                // environment; only plain strings are read here.
                json.getAsJsonArray("mixins").forEach(value -> mixins.add(value.getAsString()));
            }
            // Fields besides id, entrypoints and mixins are not read, so versions and dependencies
            // are never checked as Fabric Loader checks them.
            return new Mod(json.get("id").getAsString(), entrypoints, mixins);
        } catch (IOException failure) {
            throw new IllegalStateException("cannot read " + descriptor, failure);
        }
    }

    private static boolean holds(String entry, String resource) {
        Path path = Path.of(entry);
        if (Files.isDirectory(path)) {
            return Files.exists(path.resolve(resource));
        }
        try (JarFile jar = new JarFile(path.toFile())) {
            return jar.getEntry(resource) != null;
        } catch (IOException notAJar) {
            return false;
        }
    }
}
