package de.evriro.smoothcapes.config;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * One tunable in {@link CapeConfig}: a stable serialization key, the translation key for its
 * title and tooltip, and typed accessors for the underlying field.
 * <p>
 * The value is read and written through a typed {@link Function} and {@link BiConsumer}, and
 * {@link #sanitize(Object)} is applied to every write.
 *
 * @param <T> the type of the option's value
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public sealed abstract class ConfigOption<T> permits ConfigOption.Toggle, ConfigOption.IntRange, ConfigOption.DecimalRange {
  /**
   * For the key "segments", the title is "smoothcapes.option.segments" and the tooltip is
   * "smoothcapes.option.segments.tooltip".
   */
  private static final String TRANSLATION_KEY_PREFIX = "smoothcapes.option.";
  private static final String TOOLTIP_SUFFIX = ".tooltip";

  /**
   * Stable key of the option; also used as the suffix of the option's own translation key.
   */
  @Getter
  @NotNull
  private final String key;

  /**
   * The fields behind these getters are primitives, so get() never returns null.
   */
  @NotNull
  private final Function<CapeConfig, T> getter;

  @NotNull
  private final BiConsumer<CapeConfig, T> setter;

  @Contract(pure = true)
  public final @NotNull String getTranslationKey() {
    return TRANSLATION_KEY_PREFIX + key;
  }

  @Contract(pure = true)
  public final @NotNull String getTooltipKey() {
    return getTranslationKey() + TOOLTIP_SUFFIX;
  }

  @Contract(pure = true)
  public final @NotNull T get(@NotNull CapeConfig config) {
    return getter.apply(config);
  }

  /**
   * The value of this option in {@link CapeConfig#defaults()}.
   */
  @Contract(pure = true)
  public final @NotNull T getDefaultValue() {
    // Builds a fresh default config on each call.
    return get(CapeConfig.defaults());
  }

  @Contract(pure = true)
  public @NotNull String format(@NotNull T value) {
    return String.valueOf(value);
  }

  /**
   * Sanitizes a raw value before it is applied, so the constructed config is always valid.
   */
  abstract @NotNull T sanitize(@NotNull T value);

  /**
   * Every write made through this class, including copies, is sanitized here.
   */
  final void set(@NotNull CapeConfig config, @NotNull T value) {
    setter.accept(config, sanitize(value));
  }

  final void copy(@NotNull CapeConfig from, @NotNull CapeConfig to) {
    set(to, get(from));
  }

  /**
   * An on/off option.
   */
  public static final class Toggle extends ConfigOption<Boolean> {
    Toggle(
        @NotNull String key,
        @NotNull Function<CapeConfig, Boolean> getter,
        @NotNull BiConsumer<CapeConfig, Boolean> setter
    ) {
      super(key, getter, setter);
    }

    @Override
    @NotNull
    Boolean sanitize(@NotNull Boolean value) {
      // A boolean has no invalid value.
      return value;
    }
  }

  /**
   * An integer option within a closed range.
   */
  @Getter
  public static final class IntRange extends ConfigOption<Integer> {
    /**
     * Both bounds are inclusive.
     */
    private final int min;

    private final int max;

    IntRange(
        @NotNull String key,
        int min,
        int max,
        @NotNull Function<CapeConfig, Integer> getter,
        @NotNull BiConsumer<CapeConfig, Integer> setter
    ) {
      super(key, getter, setter);
      this.min = min;
      this.max = max;
    }

    @Override
    @NotNull
    Integer sanitize(@NotNull Integer value) {
      // Math.clamp throws if min exceeds max. A value of 100 with bounds 4..32 gives 32.
      return Math.clamp(value, min, max);
    }
  }

  /**
   * A decimal option within a closed range. {@link #format(Double)} rounds to
   * {@value #SHOWN_DECIMALS} decimals for display only; the full precision is preserved for
   * serialization.
   */
  @Getter
  public static final class DecimalRange extends ConfigOption<Double> {
    private static final int SHOWN_DECIMALS = 2;

    private final double min;

    private final double max;

    DecimalRange(
        @NotNull String key,
        double min,
        double max,
        @NotNull Function<CapeConfig, Double> getter,
        @NotNull BiConsumer<CapeConfig, Double> setter
    ) {
      super(key, getter, setter);
      this.min = min;
      this.max = max;
    }

    @Override
    @NotNull
    Double sanitize(@NotNull Double value) {
      // Math.clamp passes NaN through unchanged. Because of that, every non-finite value,
      // infinities included, falls back to the default instead of a bound.
      return Double.isFinite(value)
             ? Math.clamp(value, min, max)
             : getDefaultValue();
    }

    @Override
    @Contract(pure = true)
    public @NotNull String format(@NotNull Double value) {
      // HALF_UP works on the decimal form, so 0.125 gives "0.13" and 1.0 gives "1". toPlainString
      // keeps 100.0 as "100" rather than "1E+2".
      return BigDecimal.valueOf(value).setScale(SHOWN_DECIMALS, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
  }
}
