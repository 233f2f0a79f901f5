/*
 * The stand-in client (the example that does the game's part): calls the mods' client entrypoints,
 * builds the renderers and a level with four avatars, and runs console lines from standard input.
 */
package standin.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_10201;
import net.minecraft.class_11890;
import net.minecraft.class_11903;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_12079;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_3887;
import net.minecraft.class_437;
import net.minecraft.class_440;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7157;
import net.minecraft.class_8685;
import net.minecraft.class_972;

import standin.launch.Launcher;

public final class StandInClient implements FabricClientCommandSource {
    /** Console words that other stand-ins add, such as LabyMod's {@code laby}. */
    public static final Map<String, BiConsumer<String[], PrintStream>> EXTENSIONS = new HashMap<>();
    private static final int FULL_BRIGHT = 15728880;
    private static final int WATER_REACH = 2;

    private final PrintStream out;
    private final class_310 client;
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final class_1007<class_11890> renderer;
    private final Map<String, class_11890> avatars = new HashMap<>();
    private static StandInClient current;

    private StandInClient(PrintStream out) {
        this.out = out;
        this.client = new class_310(out);
        loadLanguage();
        for (ClientModInitializer entrypoint : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            entrypoint.onInitializeClient();
        }
        renderer = new class_1007<>(new class_5617.class_5618(class_10201.standard()));
        buildLevel();
        // Fabric fires this callback when the client joins a world, with that world's registries;
        // this stub fires it once at start with an empty build context.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() { });
    }

    public static void start(InputStream in, PrintStream out) throws IOException {
        StandInClient standIn = new StandInClient(out);
        current = standIn;
        out.println("ready: " + String.join(", ", standIn.avatars.keySet().stream().sorted().toList()));
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                standIn.run(line);
            } catch (RuntimeException failure) {
                out.println("error: " + failure);
                failure.printStackTrace();
            }
            standIn.client.runTasks();
        }
    }

    private void loadLanguage() {
        Gson gson = new Gson();
        List<String> namespaces = new java.util.ArrayList<>(List.of("minecraft"));
        Launcher.session().mods().forEach(mod -> namespaces.add(mod.id()));
        for (String namespace : namespaces) {
            InputStream lang = StandInClient.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json");
            if (lang != null) {
                // Only each namespace's en_us file on the class path is read, and later namespaces
                // overwrite earlier keys; the game loads the chosen language from its resource
                // packs over en_us.
                class_2561.LANGUAGE.putAll(gson.fromJson(new InputStreamReader(lang, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType()));
            }
        }
    }

    private void buildLevel() {
        class_638 level = new class_638();
        client.level = level;
        client.field_1724 = add(new class_746("me", level, skin("me")), 0);
        add(new class_742("alex", level, skin("alex")), 10);
        add(new class_742("bob", level, new class_8685(body(), null, null, "wide", true)), 40);
        add(new class_11903("dummy", level, skin("dummy")), -3);
        // The camera stays at this fixed point; nothing here moves it with the local player as the
        // game's camera is moved.
        client.field_1773.method_19418().setPosition(new net.minecraft.class_243(0, 65.62, 0));
    }

    private static class_12079.class_12081 body() {
        return new class_12079.class_10726(class_2960.method_60655("standin", "skins/body"));
    }

    private static class_8685 skin(String name) {
        return new class_8685(body(), new class_12079.class_10726(class_2960.method_60655("standin", "capes/" + name)), null, "wide", true);
    }

    private <T extends class_11890> T add(T avatar, double x) {
        avatar.x = x;
        avatar.y = 64;
        avatars.put(avatar.name, avatar);
        client.level.entities.add(avatar);
        return avatar;
    }

    private void run(String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) {
                    client.tick();
                }
            }
            case "frame" -> frame();
            case "pose" -> pose(avatar(words[1]), Arrays.copyOfRange(words, 2, words.length));
            case "weather" -> {
                for (String setting : Arrays.copyOfRange(words, 1, words.length)) {
                    String[] pair = setting.split("=", 2);
                    float value = Float.parseFloat(pair[1]);
                    switch (pair[0]) {
                        case "rain" -> client.level.rain = value;
                        case "thunder" -> client.level.thunder = value;
                        default -> throw new IllegalArgumentException("unknown weather " + pair[0]);
                    }
                }
            }
            case "bind" -> mapping(words[1]).setKey(keyCode(words[2]));
            case "press" -> class_315.KEY_MAPPINGS.forEach(mapping -> mapping.press(keyCode(words[1])));
            case "open" -> open(words[1]);
            case "screen" -> screen();
            case "click" -> clickable(label(words, 1, words.length)).ifPresent(widget -> widget.mouseClicked(0.5));
            case "drag" -> clickable(label(words, 1, words.length - 1)).ifPresent(widget -> {
                double position = Double.parseDouble(words[words.length - 1]);
                widget.mouseClicked(position);
                widget.mouseDragged(position);
                widget.method_25357(new class_11909(position, 0, 0));
            });
            case "key" -> clickable(label(words, 1, words.length - 1)).ifPresent(widget -> {
                widget.setFocused(true);
                widget.method_25404(new class_11908(switch (words[words.length - 1]) {
                    case "left" -> class_11908.LEFT;
                    case "right" -> class_11908.RIGHT;
                    default -> throw new IllegalArgumentException("key takes left or right");
                }));
            });
            case "esc" -> {
                if (client.field_1755 != null) {
                    client.field_1755.method_25419();
                }
            }
            default -> {
                if (line.startsWith("/")) {
                    command(line.substring(1));
                } else if (EXTENSIONS.containsKey(words[0])) {
                    EXTENSIONS.get(words[0]).accept(Arrays.copyOfRange(words, 1, words.length), out);
                } else {
                    out.println("unknown console line: " + line);
                }
            }
        }
    }

    private void command(String command) {
        try {
            // Unlike Fabric, which sends a command that its client dispatcher does not know on to
            // the server, this stub runs only the local dispatcher and prints any syntax error.
            dispatcher.execute(command, this);
        } catch (CommandSyntaxException rejected) {
            out.println("error: " + rejected.getMessage());
        }
    }

    /** An avatar of the running client by its name. */
    public static class_11890 avatarNamed(String name) {
        return current.avatar(name);
    }

    private class_11890 avatar(String name) {
        class_11890 avatar = avatars.get(name);
        if (avatar == null) {
            throw new IllegalArgumentException("no avatar " + name);
        }
        return avatar;
    }

    private void pose(class_11890 avatar, String[] settings) {
        for (String setting : settings) {
            String[] pair = setting.split("=", 2);
            String value = pair[1];
            switch (pair[0]) {
                case "x" -> avatar.x = Double.parseDouble(value);
                case "y" -> avatar.y = Double.parseDouble(value);
                case "z" -> avatar.z = Double.parseDouble(value);
                case "yaw" -> {
                    avatar.yRot = Float.parseFloat(value);
                    avatar.field_6283 = avatar.yRot;
                }
                case "vx" -> avatar.vx = Double.parseDouble(value);
                case "vy" -> avatar.vy = Double.parseDouble(value);
                case "vz" -> avatar.vz = Double.parseDouble(value);
                case "crouching" -> avatar.crouching = Boolean.parseBoolean(value);
                case "swimming" -> avatar.swimming = Boolean.parseBoolean(value);
                case "fallflying" -> avatar.fallFlying = Boolean.parseBoolean(value);
                case "sleeping" -> avatar.sleeping = Boolean.parseBoolean(value);
                case "invisible" -> avatar.invisible = Boolean.parseBoolean(value);
                case "glowing" -> avatar.glowing = Boolean.parseBoolean(value);
                case "inwater" -> water(avatar, Boolean.parseBoolean(value));
                case "chest" -> avatar.equipment.put(class_1304.field_6174, switch (value) {
                    case "none" -> class_1799.EMPTY;
                    case "chestplate" -> class_1799.equippable("iron_chestplate", class_2960.method_60655("minecraft", "iron"));
                    case "elytra" -> class_1799.equippable("elytra", class_2960.method_60655("minecraft", "elytra"));
                    default -> throw new IllegalArgumentException("chest takes none, chestplate or elytra");
                });
                case "cape" -> avatar.showCape = value.equals("on");
                default -> throw new IllegalArgumentException("unknown pose key " + pair[0]);
            }
        }
    }

    /** Puts the avatar in a pool of water around where it stands, or takes the pool away. */
    private void water(class_11890 avatar, boolean inWater) {
        avatar.inWater = inWater;
        class_2338 feet = class_2338.method_49637(avatar.x, avatar.y, avatar.z);
        for (int dx = -WATER_REACH; dx <= WATER_REACH; dx++) {
            for (int dy = -1; dy <= WATER_REACH; dy++) {
                for (int dz = -WATER_REACH; dz <= WATER_REACH; dz++) {
                    class_2338 block = new class_2338(feet.x() + dx, feet.y() + dy, feet.z() + dz);
                    if (inWater) {
                        client.level.water.add(block);
                    } else {
                        client.level.water.remove(block);
                    }
                }
            }
        }
    }

    private void frame() {
        for (class_1297 entity : client.level.method_18112()) {
            if (!(entity instanceof class_11890 avatar)) {
                continue;
            }
            class_10055 state = new class_10055();
            // The state is extracted with a partial tick of 1, where the game passes the current
            // frame's partial tick.
            renderer.method_62604(avatar, state, 1.0F);
            renderer.method_4038().setupAnim(state);
            FrameRecorder recorder = new FrameRecorder();
            for (class_3887<class_10055, class_591> layer : renderer.layers) {
                recorder.layer = layer instanceof class_972 ? "vanilla" : layer.getClass().getSimpleName();
                class_4587 poseStack = new class_4587();
                // Each layer gets FULL_BRIGHT light and zero head yaw and pitch, unlike the game,
                // which passes the avatar's own packed light and its state's head angles.
                layer.method_4199(poseStack, recorder, FULL_BRIGHT, state, 0.0F, 0.0F);
                // A fresh pose stack holds one entry, so any other depth means a push without its
                // pop; the game makes no such check.
                if (poseStack.depth() != 1) {
                    throw new IllegalStateException(recorder.layer + " left the pose stack unbalanced");
                }
            }
            if (recorder.lines.isEmpty()) {
                out.println(avatar.name + ": no cape");
            }
            recorder.lines.forEach(drawn -> out.println(avatar.name + ": " + drawn));
        }
    }

    private static int keyCode(String key) {
        if (key.length() != 1) {
            throw new IllegalArgumentException("keys are single letters or digits");
        }
        return Character.toUpperCase(key.charAt(0));
    }

    private static class_304 mapping(String name) {
        return class_315.KEY_MAPPINGS.stream().filter(mapping -> mapping.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no key mapping " + name));
    }

    private void open(String what) {
        class_437 parent = client.field_1755;
        switch (what) {
            case "skin" -> client.method_1507(new class_440(parent, client.field_1690));
            case "modmenu" -> {
                List<ModMenuApi> entrypoints = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class);
                if (entrypoints.isEmpty()) {
                    out.println("no mod offers a config screen");
                    return;
                }
                client.method_1507(entrypoints.getFirst().getModConfigScreenFactory().create(parent));
            }
            default -> throw new IllegalArgumentException("open takes skin or modmenu");
        }
    }

    private void screen() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            out.println("no screen");
            return;
        }
        out.println("screen: " + screen.getTitle().getString());
        for (class_339 widget : screen.widgets()) {
            String position = widget instanceof class_357 slider ? String.format(Locale.ROOT, " knob=%.3f", slider.position()) : "";
            out.println("  " + widget.message().getString() + position + (widget.field_22763 ? "" : " (inactive)"));
        }
    }

    private static String label(String[] words, int from, int to) {
        return String.join(" ", Arrays.copyOfRange(words, from, to));
    }

    /** The open screen's active widget of that label. */
    private java.util.Optional<class_339> clickable(String label) {
        class_437 screen = client.field_1755;
        class_339 widget = screen == null ? null : screen.widgets().stream()
                .filter(candidate -> candidate.label().getString().equals(label)).findFirst().orElse(null);
        if (widget == null) {
            out.println("no widget " + label);
            return java.util.Optional.empty();
        }
        if (!widget.field_22763) {
            out.println("inactive: " + label);
            return java.util.Optional.empty();
        }
        return java.util.Optional.of(widget);
    }

    @Override
    public void sendFeedback(class_2561 message) {
        out.println(message.getString());
    }

    @Override
    public void sendError(class_2561 message) {
        out.println("error: " + message.getString());
    }

    @Override
    public class_310 getClient() {
        return client;
    }

    @Override
    public class_638 getWorld() {
        return client.level;
    }
}
