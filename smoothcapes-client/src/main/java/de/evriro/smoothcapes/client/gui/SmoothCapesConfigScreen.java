/*
 * Builds a scrolling options list with one widget per entry in CapeConfig.OPTIONS and edits a
 * draft config. Each widget callback replaces draft with draft.with(option, value). method_25432
 * hands the draft to ConfigManager.update only if it differs from the config read when the screen
 * was created, and shows a toast if that fails. optionInstances links each option to its widget.
 * updateAvailability uses it to enable or disable dependent options, and the slider mixin uses it
 * through highestValueIndex to step sliders by index. Reset swaps in the defaults and rebuilds
 * every widget.
 */
package de.evriro.smoothcapes.client.gui;

import de.evriro.smoothcapes.client.compat.LabyModIntegration;
import de.evriro.smoothcapes.client.config.ConfigManager;
import de.evriro.smoothcapes.config.CapeConfig;
import de.evriro.smoothcapes.config.ConfigOption;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_339;
import net.minecraft.class_353;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4667;
import net.minecraft.class_5244;
import net.minecraft.class_7172;
import net.minecraft.class_7919;
import net.minecraft.class_8667;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The options screen.
 *
 * <p>Changes are applied to a draft and only saved when the screen is closed.
 */
public final class SmoothCapesConfigScreen extends class_4667 {

    /**
     * Package-private because ConfigToasts reuses it as the toast title.
     */
    static final String TITLE_KEY = "smoothcapes.config.title";

    /**
     * Sliders with a range up to this span are snapped to steps of {@link #FINE_STEP}; larger spans
     * use {@link #COARSE_STEP}.
     */
    private static final double FINE_STEP_MAX_SPAN = 10.0;
    /**
     * Example: a span of 0 to 2 is at most 10, so the step is 0.05 (40 steps). A span of 0 to 20
     * exceeds 10, so the step is 1.0 (20 steps). A span of exactly 10 still uses the fine step,
     * because the comparison is strict.
     */
    private static final double FINE_STEP = 0.05;
    private static final double COARSE_STEP = 1.0;
    /**
     * Rounds slider values to two decimals to remove floating-point drift. For example, 3 × 0.05
     * evaluates to 0.15000000000000002, which becomes 0.15.
     */
    private static final double ROUNDING_SCALE = 100.0;

    /** Spacing between the footer buttons. */
    private static final int COLUMN_GAP = 10;

    /**
     * Read once, when the screen is constructed. Closing the screen compares the draft against
     * this value.
     */
    private final CapeConfig initial = ConfigManager.getConfig();
    /**
     * Keys are the OPTIONS constants themselves, so identity lookup is enough. The map is cleared
     * and refilled every time the list is rebuilt.
     */
    private final Map<ConfigOption<?>, class_7172<?>> optionInstances = new IdentityHashMap<>();
    /**
     * Starts as the same object as initial, so closing without any edits saves nothing.
     */
    private CapeConfig draft = initial;

    public SmoothCapesConfigScreen(@Nullable class_437 parent) {
        super(parent, class_310.method_1551().field_1690, class_2561.method_43471(TITLE_KEY));
    }

    /** Opens the screen on top of {@code parent}, or as a root screen without one. */
    public static void open(@Nullable class_437 parent) {
        ClientGui.setScreen(class_310.method_1551(), new SmoothCapesConfigScreen(parent));
    }

    /**
     * Appends a row with a button that opens this screen from {@code parent}.
     *
     * @param list   the list the button is added to
     * @param parent the screen to return to when this screen is closed
     */
    public static void addOpenButtonRow(@NotNull class_353 list, @NotNull class_437 parent) {
        class_4185 button = class_4185.method_46430(
                        class_2561.method_43471("smoothcapes.config.open"),
                        pressed -> open(parent))
                .method_46436(class_7919.method_47407(class_2561.method_43471("smoothcapes.config.open.tooltip")))
                .method_46432(list.method_25322())
                .method_46431();
        list.method_20407(button, null);
    }

    @Override
    protected void method_60325() {
        // Drops instances from an earlier build so that lookups only find widgets in the current
        // list.
        optionInstances.clear();
        class_7172<?>[] entries = CapeConfig.OPTIONS.stream()
                .map(this::createOptionInstance)
                .toArray(class_7172<?>[]::new);
        Objects.requireNonNull(field_51824).method_20408(entries);
        // Must run after the entries are added to the list. Before that, setActive finds no widget
        // and does nothing.
        updateAvailability();
    }

    @Override
    protected void method_31387() {
        class_8667 footer = field_49503.method_48996(class_8667.method_52742().method_52735(COLUMN_GAP));
        footer.method_52736(class_4185.method_46430(
                        class_2561.method_43471("smoothcapes.config.reset"),
                        button -> resetToDefaults())
                .method_46431());
        footer.method_52736(class_4185.method_46430(
                        class_5244.field_24334,
                        button -> method_25419())
                .method_46431());
    }

    @Override
    public void method_25432() {
        // A reset that produces a config equal to the initial one also skips the write.
        if (draft.equals(initial)) {
            return;
        }
        // On failure the draft is not retried; the player only sees the toast.
        if (!ConfigManager.update(draft)) {
            ConfigToasts.reportSaveFailed(field_22787);
        }
    }

    private void resetToDefaults() {
        // The existing widgets still show the old values, so they are recreated from the new
        // draft.
        draft = CapeConfig.defaults();
        rebuildOptionWidgets();
    }

    /** Recreates the option widgets to reflect the current draft, e.g. after a reset. */
    private void rebuildOptionWidgets() {
        // The list is emptied and repopulated through method_60325, which also refills
        // optionInstances and reapplies availability. 0.0 is then passed to method_44382.
        method_48267();
        class_353 options = Objects.requireNonNull(field_51824);
        options.method_25314(List.of());
        method_60325();
        options.method_44382(0.0);
        method_56131();
    }

    private class_7172<?> createOptionInstance(ConfigOption<?> option) {
        // The switch has no default branch, so every ConfigOption kind needs its own case here and
        // again in highestValueIndex.
        class_7172<?> instance = switch (option) {
            case ConfigOption.Toggle toggle -> class_7172.method_41750(
                    toggle.getTranslationKey(),
                    tooltip(toggle),
                    toggle.get(draft),
                    value -> {
                        draft = draft.with(toggle, value);
                        // A toggle can control other options (ambient wind gates two of them), so
                        // availability is refreshed on every change.
                        updateAvailability();
                    });
            // Integer sliders use min..max directly, and each value is stored unchanged.
            case ConfigOption.IntRange range -> new class_7172<Integer>(
                    range.getTranslationKey(),
                    tooltip(range),
                    (caption, value) -> class_315.method_41782(caption, value),
                    new class_7172.class_7174(range.getMin(), range.getMax()),
                    range.get(draft),
                    value -> draft = draft.with(range, value));
            case ConfigOption.DecimalRange range -> decimalSlider(range);
        };
        optionInstances.put(option, instance);
        return instance;
    }

    private class_7172<Double> decimalSlider(ConfigOption.DecimalRange range) {
        // The slider runs over integer indices 0..highest. For example, with min 0.5 and max 2.0
        // the step is 0.05 and the highest index is 30. Index 7 maps to 0.5 + 0.35 = 0.85, and
        // 0.85 maps back to (0.35 / 0.05) rounded = 7.
        double step = stepOf(range);
        class_7172.class_7174 stepIndices = new class_7172.class_7174(0, highestStepIndex(range));
        IntFunction<Double> valueAtIndex =
                index -> Math.round((range.getMin() + index * step) * ROUNDING_SCALE) / ROUNDING_SCALE;
        ToIntFunction<Double> indexOfValue =
                value -> (int) Math.round((value - range.getMin()) / step);

        return new class_7172<>(
                range.getTranslationKey(),
                tooltip(range),
                (caption, value) -> class_315.method_41783(caption, class_2561.method_43470(range.format(value))),
                stepIndices.method_42414(valueAtIndex, indexOfValue),
                range.get(draft),
                value -> draft = draft.with(range, value));
    }

    private static double stepOf(ConfigOption.DecimalRange range) {
        return range.getMax() - range.getMin() > FINE_STEP_MAX_SPAN ? COARSE_STEP : FINE_STEP;
    }

    private static int highestStepIndex(ConfigOption.DecimalRange range) {
        // Rounds instead of truncating, so a quotient that lands just below a whole number still
        // counts as that number.
        return (int) Math.round((range.getMax() - range.getMin()) / stepOf(range));
    }

    /**
     * The highest value index of the slider shown by {@code widget}, or {@code null} if the widget
     * is not one of this screen's sliders.
     *
     * @param widget the widget to ask for
     */
    @Nullable
    public Integer highestValueIndex(@NotNull class_339 widget) {
        // This is a linear scan. The widget is matched by reference against the one the list holds
        // for each instance.
        for (var entry : optionInstances.entrySet()) {
            if (field_51824 != null && field_51824.method_31046(entry.getValue()) == widget) {
                return switch (entry.getKey()) {
                    // Toggles return null, so the slider mixin leaves them on vanilla behaviour.
                    // An IntRange from 0 to 10 gives 10.
                    case ConfigOption.Toggle toggle -> null;
                    case ConfigOption.IntRange range -> range.getMax() - range.getMin();
                    case ConfigOption.DecimalRange range -> highestStepIndex(range);
                };
            }
        }
        return null;
    }

    /** Enables and disables the options that only take effect in some configurations. */
    private void updateAvailability() {
        // Wind strength and weather wind stay enabled only while ambient wind is on. The LabyMod
        // option is disabled only when its status is ABSENT.
        setActive(CapeConfig.WIND_STRENGTH, draft.isAmbientWind());
        setActive(CapeConfig.WEATHER_WIND, draft.isAmbientWind());
        setActive(CapeConfig.LABYMOD_INTEGRATION, LabyModIntegration.getStatus() != LabyModIntegration.Status.ABSENT);
    }

    private void setActive(ConfigOption<?> option, boolean active) {
        class_7172<?> instance = optionInstances.get(option);
        // There is no widget before the list exists or before the option is added, in which case
        // the call does nothing.
        class_339 widget = instance != null && field_51824 != null ? field_51824.method_31046(instance) : null;
        if (widget != null) {
            widget.field_22763 = active;
        }
    }

    private static <T> class_7172.class_7277<T> tooltip(ConfigOption<T> option) {
        return class_7172.method_42717(class_2561.method_43471(option.getTooltipKey()));
    }
}
