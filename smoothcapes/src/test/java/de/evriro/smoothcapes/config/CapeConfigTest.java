/*
 * Checks CapeConfig's JSON round trip and how it sanitizes values. Out-of-range numbers are
 * clamped, and NaN, null or missing fields take their defaults, both when read and when set
 * through with. A literal null document yields defaults, while malformed JSON or a wrongly typed
 * field throws instead of falling back.
 */
package de.evriro.smoothcapes.config;

import com.google.gson.JsonSyntaxException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CapeConfigTest {

    @Test
    void roundTripsThroughJson() {
        CapeConfig config = CapeConfig.defaults()
                .with(CapeConfig.SEGMENTS, 12)
                .with(CapeConfig.GRAVITY, 0.35)
                .with(CapeConfig.AMBIENT_WIND, false);
        assertEquals(config, CapeConfig.fromJson(config.toJson()));
    }

    @Test
    void sanitizesWhatItReads() {
        // Segments 100 is clamped down to 32 and maxLiftAngle 5 is raised to 30. NaN gravity and
        // null flutter fall back to their defaults, and the absent maxDistance takes the default
        // too.
        CapeConfig config = CapeConfig.fromJson("{\"segments\": 100, \"maxLiftAngle\": 5, \"gravity\": NaN, \"flutter\": null}");
        assertEquals(32, config.getSegments());
        assertEquals(30.0, config.getMaxLiftAngle());
        assertEquals(CapeConfig.GRAVITY.getDefaultValue(), config.getGravity());
        assertEquals(CapeConfig.FLUTTER.getDefaultValue(), config.getFlutter());
        assertEquals(CapeConfig.defaults().getMaxDistance(), config.getMaxDistance());
        // with clamps the same way as reading, and rejects an infinite value by restoring the
        // default.
        assertEquals(32, CapeConfig.defaults().with(CapeConfig.SEGMENTS, 100).getSegments());
        assertEquals(CapeConfig.WIND_STRENGTH.getDefaultValue(), CapeConfig.defaults().with(CapeConfig.WIND_STRENGTH, Double.POSITIVE_INFINITY).getWindStrength());
    }

    @Test
    void nullDocumentGivesDefaultsAndInvalidJsonThrows() {
        assertEquals(CapeConfig.defaults(), CapeConfig.fromJson("null"));
        assertThrows(JsonSyntaxException.class, () -> CapeConfig.fromJson("{\"segments\": "));
        // A string where a number belongs throws rather than being replaced by the default.
        assertThrows(JsonSyntaxException.class, () -> CapeConfig.fromJson("{\"segments\": \"many\"}"));
    }
}
