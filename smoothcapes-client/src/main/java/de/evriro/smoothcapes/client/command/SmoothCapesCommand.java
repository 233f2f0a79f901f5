/*
 * Registers the client-side /smoothcapes command tree and runs each subcommand against the config
 * held by ConfigManager. The bare command prints a status report, config opens the settings
 * screen, and reload asks ConfigManager to reread and reports any error. Toggle, reset and set
 * each build a new CapeConfig and pass it to save, which sends an error if ConfigManager.update
 * returns false. The set children are generated from CapeConfig.OPTIONS, with an argument type
 * chosen by each option's kind.
 */
package de.evriro.smoothcapes.client.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import de.evriro.smoothcapes.client.cape.CapeHolder;
import de.evriro.smoothcapes.client.cape.CapePolicy;
import de.evriro.smoothcapes.client.compat.LabyModIntegration;
import de.evriro.smoothcapes.client.config.ConfigManager;
import de.evriro.smoothcapes.client.gui.ClientGui;
import de.evriro.smoothcapes.client.gui.SmoothCapesConfigScreen;
import de.evriro.smoothcapes.config.CapeConfig;
import de.evriro.smoothcapes.config.ConfigOption;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;
import net.minecraft.class_5244;
import net.minecraft.class_638;
import net.minecraft.class_7157;

import org.jetbrains.annotations.NotNull;

/**
 * Client command tree under {@code /smoothcapes}.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class SmoothCapesCommand {

    /**
     * Shared by every set argument node and by the lookup in its executor; the two must match or
     * the typed getters would not find the parsed argument.
     */
    private static final String VALUE_ARGUMENT = "value";
    /**
     * Only reload returns this, when ConfigManager reports an error; every other handler here
     * returns 1.
     */
    private static final int FAILURE = 0;

    public static void register(@NotNull CommandDispatcher<FabricClientCommandSource> dispatcher, @NotNull class_7157 buildContext) {
        var set = ClientCommandManager.literal("set");
        // One child literal per option, in the iteration order of OPTIONS, keyed by the option's
        // key.
        for (var option : CapeConfig.OPTIONS)
            set.then(SmoothCapesCommand.setOption(option));

        // The bare literal runs status, so typing /smoothcapes alone prints the report rather than
        // a usage error.
        dispatcher.register(ClientCommandManager.literal("smoothcapes")
            .executes(context -> SmoothCapesCommand.status(context.getSource()))
            .then(ClientCommandManager.literal("config")
                .executes(context -> SmoothCapesCommand.openConfig(context.getSource())))
            .then(ClientCommandManager.literal("toggle")
                .executes(context -> SmoothCapesCommand.toggle(context.getSource())))
            .then(ClientCommandManager.literal("reload")
                .executes(context -> SmoothCapesCommand.reload(context.getSource())))
            .then(ClientCommandManager.literal("reset")
                .executes(context -> SmoothCapesCommand.reset(context.getSource())))
            .then(set));
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> setOption(ConfigOption<?> option) {
        var node = ClientCommandManager.literal(option.getKey());
        // This switch has no default, so it compiles only because the three cases cover every
        // permitted subtype of ConfigOption.
        return switch (option) {
            case ConfigOption.Toggle toggle -> node.then(ClientCommandManager.argument(SmoothCapesCommand.VALUE_ARGUMENT, BoolArgumentType.bool())
                .executes(context -> SmoothCapesCommand.set(context.getSource(), toggle, BoolArgumentType.getBool(context, SmoothCapesCommand.VALUE_ARGUMENT))));
            // Brigadier enforces the option's bounds while parsing. For example, with min 0 and
            // max 10, an input of 11 is rejected before set runs.
            case ConfigOption.IntRange intRange -> node.then(ClientCommandManager.argument(SmoothCapesCommand.VALUE_ARGUMENT, IntegerArgumentType.integer(intRange.getMin(), intRange.getMax()))
                .executes(context -> SmoothCapesCommand.set(context.getSource(), intRange, IntegerArgumentType.getInteger(context, SmoothCapesCommand.VALUE_ARGUMENT))));
            case ConfigOption.DecimalRange decimalRange -> node.then(ClientCommandManager.argument(SmoothCapesCommand.VALUE_ARGUMENT, DoubleArgumentType.doubleArg(decimalRange.getMin(), decimalRange.getMax()))
                .executes(context -> SmoothCapesCommand.set(context.getSource(), decimalRange, DoubleArgumentType.getDouble(context, SmoothCapesCommand.VALUE_ARGUMENT))));
        };
    }

    private static int status(FabricClientCommandSource source) {
        var config = ConfigManager.getConfig();
        for (var option : CapeConfig.OPTIONS) {
            // ENABLED is left out of the per-option lines because the summary message at the end
            // shows it.
            if (option == CapeConfig.ENABLED) continue;
            source.sendFeedback(class_2561.method_43469("smoothcapes.command.status.option", class_2561.method_43471(option.getTranslationKey()), SmoothCapesCommand.formattedValue(option, config)));
        }

        if (CapePolicy.defersToWaveyCapes())
            source.sendFeedback(class_2561.method_43471("smoothcapes.command.waveycapes"));

        // The summary carries the enabled flag, the number of capes currently simulating in the
        // client's level, and the LabyMod state.
        source.sendFeedback(class_2561.method_43469("smoothcapes.command.status", class_5244.method_36134(config.isEnabled()), SmoothCapesCommand.simulatedCapes(SmoothCapesCommand.level(source)), SmoothCapesCommand.labyModStatus(config)));
        return 1;
    }

    private static class_2561 labyModStatus(CapeConfig config) {
        // Only ACTIVE looks further. With integration off in the config it gives "disabled",
        // otherwise "active" when LabyMod selects Smooth Capes and "not_selected" when it does
        // not.
        var key = switch (LabyModIntegration.getStatus()) {
            case ABSENT -> "absent";
            case STARTING -> "starting";
            case TIMED_OUT -> "timed_out";
            case FAILED -> "failed";
            case ACTIVE -> !config.isLabymodIntegration() ? "disabled"
                : LabyModIntegration.isSelected() ? "active" : "not_selected";
        };
        return class_2561.method_43471("smoothcapes.labymod." + key);
    }

    private static int openConfig(FabricClientCommandSource source) {
        var client = source.getClient();
        // Both the lookup of the current screen and the open call run inside the task handed to
        // the client, not while the command executes.
        client.method_63588(() -> SmoothCapesConfigScreen.open(ClientGui.screen(client)));
        return 1;
    }

    private static int toggle(FabricClientCommandSource source) {
        var config = ConfigManager.getConfig();
        // Feedback reports the flipped value even when saving fails; in that case save has already
        // sent an error.
        var enabled = !config.isEnabled();
        SmoothCapesCommand.save(source, config.with(CapeConfig.ENABLED, enabled));
        source.sendFeedback(class_2561.method_43471(enabled ? "smoothcapes.command.enabled" : "smoothcapes.command.disabled"));
        return 1;
    }

    private static int reload(FabricClientCommandSource source) {
        // An empty Optional means success. A present value is the error, which is shown inside the
        // failure message.
        var error = ConfigManager.reload();
        if (error.isPresent()) {
            source.sendError(class_2561.method_43469("smoothcapes.command.reload_failed", error.get()));
            return SmoothCapesCommand.FAILURE;
        }
        source.sendFeedback(class_2561.method_43471("smoothcapes.command.reloaded"));
        return 1;
    }

    private static int reset(FabricClientCommandSource source) {
        SmoothCapesCommand.save(source, CapeConfig.defaults());
        source.sendFeedback(class_2561.method_43471("smoothcapes.command.reset"));
        return 1;
    }

    /**
     * T ties the value to the option's type, so with receives a matching value. Feedback reads the
     * value back from the updated config rather than echoing the argument.
     */
    private static <T> int set(FabricClientCommandSource source, ConfigOption<T> option, T value) {
        var updated = ConfigManager.getConfig().with(option, value);
        SmoothCapesCommand.save(source, updated);
        source.sendFeedback(class_2561.method_43469("smoothcapes.command.set", class_2561.method_43471(option.getTranslationKey()), SmoothCapesCommand.formattedValue(option, updated)));
        return 1;
    }

    /**
     * @see ConfigManager#update(CapeConfig)
     */
    private static void save(FabricClientCommandSource source, CapeConfig config) {
        if (!ConfigManager.update(config))
            source.sendError(class_2561.method_43471("smoothcapes.command.save_failed"));
    }

    private static <T> class_2561 formattedValue(ConfigOption<T> option, CapeConfig config) {
        var value = option.get(config);
        // Boolean values get their own component from class_5244; every other value is shown as
        // literal text from the option's format.
        return value instanceof Boolean enabled
            ? class_5244.method_36134(enabled) : class_2561.method_43470(option.format(value));
    }

    private static class_638 level(FabricClientCommandSource source) {
        return source.getWorld();
    }

    /**
     * Entities that do not implement CapeHolder are ignored. For example, three CapeHolder players
     * of which two report isSimulating give a count of 2.
     */
    private static int simulatedCapes(class_638 level) {
        var count = 0;
        for (var entity : level.method_18112())
            if (entity instanceof CapeHolder holder && holder.smoothcapes$getCape().isSimulating())
                count++;
        return count;
    }

}
