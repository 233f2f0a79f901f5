/*
 * Holds the user's cape settings as an instance that callers treat as immutable; each field is
 * paired with a ConfigOption constant whose getter and setter lambdas reach the private field
 * directly. OPTIONS lists every option, and copy() walks that list, so each copy, each with() call
 * and each fromJson result passes every value through its option's sanitize step. fromJson lets
 * Gson fill a fresh instance reflectively, then copies it to clamp or replace invalid values.
 * toParams hands only the physics-related fields on to CapeParams.
 */
package de.evriro.smoothcapes.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.evriro.smoothcapes.physics.CapeParams;

import java.util.List;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

/**
 * User-tunable cape settings. Immutable: mutate through {@link #with(ConfigOption, Object)},
 * which returns a new instance.
 */
@Getter
@EqualsAndHashCode
@ToString
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@FieldDefaults(level = AccessLevel.PRIVATE)
public final class CapeConfig {
  /**
   * Defaults and bounds for the two settings that have no counterpart in CapeParams.
   */
  private static final double NORMAL_WIND_STRENGTH = 1.0;
  private static final double STRONGEST_WIND = 3.0;
  private static final int DEFAULT_MAX_DISTANCE = 64;
  private static final int SHORTEST_MAX_DISTANCE = 8;
  private static final int LONGEST_MAX_DISTANCE = 256;

  /**
   * Setter lambdas assign fields in place; they run only through ConfigOption.set, which sanitizes
   * first and is called only on fresh copies made inside this class.
   */
  public static final ConfigOption.Toggle ENABLED = new ConfigOption.Toggle(
      "enabled",
      CapeConfig::isEnabled,
      (config, value) -> config.enabled = value
  );

  /**
   * Values outside CapeParams.MIN_SEGMENTS to MAX_SEGMENTS are clamped to the nearer bound, not
   * rejected.
   */
  public static final ConfigOption.IntRange SEGMENTS = new ConfigOption.IntRange(
      "segments",
      CapeParams.MIN_SEGMENTS, CapeParams.MAX_SEGMENTS,
      CapeConfig::getSegments,
      (config, value) -> config.segments = value
  );

  /**
   * The lower bound of 0 turns a negative saved gravity into 0, while NaN or infinity falls back
   * to the default value.
   */
  public static final ConfigOption.DecimalRange GRAVITY = new ConfigOption.DecimalRange(
      "gravity",
      0, CapeParams.MAX_MULTIPLIER,
      CapeConfig::getGravity,
      (config, value) -> config.gravity = value
  );

  public static final ConfigOption.DecimalRange AIR_RESISTANCE = new ConfigOption.DecimalRange(
      "airResistance",
      0, CapeParams.MAX_MULTIPLIER,
      CapeConfig::getAirResistance,
      (config, value) -> config.airResistance = value
  );

  public static final ConfigOption.DecimalRange FLUTTER = new ConfigOption.DecimalRange(
      "flutter",
      0, CapeParams.MAX_MULTIPLIER,
      CapeConfig::getFlutter,
      (config, value) -> config.flutter = value
  );

  public static final ConfigOption.DecimalRange STIFFNESS = new ConfigOption.DecimalRange(
      "stiffness",
      0, CapeParams.MAX_STIFFNESS,
      CapeConfig::getStiffness,
      (config, value) -> config.stiffness = value
  );

  public static final ConfigOption.Toggle AMBIENT_WIND = new ConfigOption.Toggle(
      "ambientWind",
      CapeConfig::isAmbientWind,
      (config, value) -> config.ambientWind = value
  );

  /**
   * Clamped to 0 through 3.0, so a saved 5.0 becomes 3.0.
   */
  public static final ConfigOption.DecimalRange WIND_STRENGTH = new ConfigOption.DecimalRange(
      "windStrength",
      0, STRONGEST_WIND,
      CapeConfig::getWindStrength,
      (config, value) -> config.windStrength = value
  );

  public static final ConfigOption.Toggle WEATHER_WIND = new ConfigOption.Toggle(
      "weatherWind",
      CapeConfig::isWeatherWind,
      (config, value) -> config.weatherWind = value
  );

  public static final ConfigOption.DecimalRange MAX_LIFT_ANGLE = new ConfigOption.DecimalRange(
      "maxLiftAngle",
      CapeParams.MIN_LIFT_ANGLE, CapeParams.MAX_LIFT_ANGLE,
      CapeConfig::getMaxLiftAngle,
      (config, value) -> config.maxLiftAngle = value
  );

  public static final ConfigOption.Toggle SIMULATE_OTHER_PLAYERS = new ConfigOption.Toggle(
      "simulateOtherPlayers",
      CapeConfig::isSimulateOtherPlayers,
      (config, value) -> config.simulateOtherPlayers = value
  );

  /**
   * Clamped to 8 through 256; for example 1000 becomes 256 and 2 becomes 8.
   */
  public static final ConfigOption.IntRange MAX_DISTANCE = new ConfigOption.IntRange(
      "maxDistance",
      SHORTEST_MAX_DISTANCE, LONGEST_MAX_DISTANCE,
      CapeConfig::getMaxDistance,
      (config, value) -> config.maxDistance = value
  );

  public static final ConfigOption.Toggle LABYMOD_INTEGRATION = new ConfigOption.Toggle(
      "labymodIntegration",
      CapeConfig::isLabymodIntegration,
      (config, value) -> config.labymodIntegration = value
  );

  public static final ConfigOption.Toggle DEBUG_TEST_CAPE = new ConfigOption.Toggle(
      "debugTestCape",
      CapeConfig::isDebugTestCape,
      (config, value) -> config.debugTestCape = value
  );

  /**
   * copy() uses this list to carry values over, so any field without an entry here is reset to its
   * initializer by copy(), with() and fromJson.
   */
  public static final @Unmodifiable List<ConfigOption<?>> OPTIONS = List.of(
      ENABLED,
      SEGMENTS,
      GRAVITY,
      AIR_RESISTANCE,
      FLUTTER,
      STIFFNESS,
      AMBIENT_WIND,
      WIND_STRENGTH,
      WEATHER_WIND,
      MAX_LIFT_ANGLE,
      SIMULATE_OTHER_PLAYERS,
      MAX_DISTANCE,
      LABYMOD_INTEGRATION,
      DEBUG_TEST_CAPE
  );

  /**
   * Gson skips static fields, so only the instance settings below are written, each under its
   * field name, which matches its option key.
   */
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

  @Contract(pure = true)
  public static @NotNull CapeConfig defaults() {
    // Each call returns a new instance built from the field initializers.
    return new CapeConfig();
  }

  /**
   * Parses a previously-saved config, falling back to {@link #defaults()} for any field the
   * JSON lacks, and sanitizing every value. A literal-less {@code null} document resolves to
   * {@link #defaults()}; a syntactically invalid document throws.
   */
  @Contract(pure = true)
  public static @NotNull CapeConfig fromJson(@NotNull String json) {
    @Nullable CapeConfig parsed;
    try {
      // Gson builds the instance through the no-argument constructor, so keys missing from the
      // JSON keep their initializer values; an empty or null document yields null.
      parsed = GSON.fromJson(json, CapeConfig.class);
    } catch (NumberFormatException invalidNumber) {
      // Rewrapped so that malformed input surfaces as a JsonSyntaxException rather than a
      // NumberFormatException.
      throw new JsonSyntaxException("Invalid number: " + invalidNumber.getMessage(), invalidNumber);
    }
    // copy() sanitizes what Gson wrote without checks; for example, a saved gravity of -2 comes
    // back as 0.
    return parsed == null
           ? defaults()
           : parsed.copy();
  }

  @Contract(pure = true)
  public @NotNull String toJson() {
    return GSON.toJson(this);
  }

  /**
   * Returns a copy with {@code option} set to a sanitized {@code value}; every other field is
   * preserved as-is.
   */
  @Contract(pure = true)
  public <T> @NotNull CapeConfig with(@NotNull ConfigOption<T> option, @NotNull T value) {
    // Copying first leaves this instance unchanged; set then sanitizes only the one new value.
    final CapeConfig copy = copy();
    option.set(copy, value);
    return copy;
  }

  /**
   * Projects the cape-behavior fields onto {@link CapeParams}; the remaining params stay at
   * their defaults.
   */
  @Contract(pure = true)
  public @NotNull CapeParams toParams() {
    // Wind, distance, toggle and debug fields are not passed on; every CapeParams value not set
    // here comes from CapeParams.DEFAULT.
    return CapeParams.DEFAULT.toBuilder()
                             .segments(segments)
                             .gravity(gravity)
                             .airResistance(airResistance)
                             .flutter(flutter)
                             .stiffness(stiffness)
                             .maxLiftAngle(maxLiftAngle)
                             .build();
  }

  /**
   * The new instance starts at the defaults, and each option then reads this instance's value and
   * writes it back through sanitize.
   */
  private CapeConfig copy() {
    final CapeConfig copy = new CapeConfig();
    for (final ConfigOption<?> option : OPTIONS) {
      option.copy(this, copy);
    }
    return copy;
  }

  /**
   * Initializers supply the defaults both for defaults() and for keys absent from parsed JSON.
   */
  boolean enabled = true;

  int segments = CapeParams.DEFAULT.segments();

  double gravity = CapeParams.DEFAULT.gravity();

  double airResistance = CapeParams.DEFAULT.airResistance();

  double flutter = CapeParams.DEFAULT.flutter();

  double stiffness = CapeParams.DEFAULT.stiffness();

  boolean ambientWind = true;

  double windStrength = NORMAL_WIND_STRENGTH;

  boolean weatherWind = true;

  double maxLiftAngle = CapeParams.DEFAULT.maxLiftAngle();

  boolean simulateOtherPlayers = true;

  int maxDistance = DEFAULT_MAX_DISTANCE;

  boolean labymodIntegration = true;

  boolean debugTestCape = false;

}
