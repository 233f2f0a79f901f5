package de.evriro.smoothcapes.client.config;

import com.google.gson.JsonParseException;

import de.evriro.smoothcapes.config.CapeConfig;
import de.evriro.smoothcapes.physics.CapeParams;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

import net.fabricmc.loader.api.FabricLoader;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the config in use and keeps it in step with {@code smoothcapes.json} in the config
 * directory.
 */
@Slf4j(topic = "smoothcapes")
@UtilityClass
public class ConfigManager {

    private static final String FILE_NAME = "smoothcapes.json";

    private static volatile CapeConfig config = CapeConfig.defaults();
    private static volatile CapeParams params = config.toParams();
    /** Moves whenever the params in use change, so live simulations pick them up. */
    private static volatile int physicsGeneration;

    /**
     * Reads the file; a missing file means the defaults.
     *
     * @return the error when the file is broken, in which case the defaults are used
     */
    public static @NotNull Optional<String> load() {
        Optional<String> error = reload();
        if (error.isPresent()) {
            use(CapeConfig.defaults());
        }
        return error;
    }

    /**
     * Reads the file again.
     *
     * @return the error when the file is broken, in which case the config in use stays as it was
     */
    public static @NotNull Optional<String> reload() {
        Path file = file();
        try {
            use(Files.exists(file) ? CapeConfig.fromJson(Files.readString(file)) : CapeConfig.defaults());
            return Optional.empty();
        } catch (IOException | JsonParseException broken) {
            log.warn("Cannot read {}", file, broken);
            return Optional.of(broken.getMessage() != null ? broken.getMessage() : broken.toString());
        }
    }

    public static @NotNull CapeConfig getConfig() {
        return config;
    }

    public static @NotNull CapeParams getParams() {
        return params;
    }

    public static int getPhysicsGeneration() {
        return physicsGeneration;
    }

    /**
     * Puts {@code updated} in use and writes it to the file.
     *
     * @return false when writing failed; the config is in use all the same
     */
    public static boolean update(@NotNull CapeConfig updated) {
        use(updated);
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, updated.toJson());
            return true;
        } catch (IOException failed) {
            log.error("Cannot write {}", file, failed);
            return false;
        }
    }

    private static void use(CapeConfig next) {
        CapeParams nextParams = next.toParams();
        config = next;
        if (!nextParams.equals(params)) {
            params = nextParams;
            physicsGeneration++;
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }
}
