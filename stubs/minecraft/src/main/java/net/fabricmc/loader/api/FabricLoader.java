/* Stand-in for Fabric Loader's API: answers from the fabric.mod.json files the stand-in loader found. */
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.launch.Launcher;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return mods().stream().anyMatch(mod -> mod.id().equals(id));
    }

    /** The game directory's config folder; without a running client, the game directory is the standin.gameDir setting. */
    public Path getConfigDir() {
        Launcher.Session session = Launcher.session();
        return (session != null ? session.gameDir() : Path.of(System.getProperty("standin.gameDir", "run"))).resolve("config");
    }

    private static List<Launcher.Mod> mods() {
        Launcher.Session session = Launcher.session();
        return session != null ? session.mods() : List.of();
    }

    /** Creates the entrypoints of the given kind that the mods declare, in the order they were found. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (Launcher.Mod mod : mods()) {
            for (String className : mod.entrypoints().getOrDefault(key, List.of())) {
                try {
                    entrypoints.add(type.cast(Class.forName(className, true, FabricLoader.class.getClassLoader())
                            .getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException failure) {
                    throw new IllegalStateException("cannot create entrypoint " + className + " of " + mod.id(), failure);
                }
            }
        }
        return entrypoints;
    }
}
