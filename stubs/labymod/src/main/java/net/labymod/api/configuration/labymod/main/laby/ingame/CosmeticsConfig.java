/*
 * Stand-in for LabyMod's cosmetics settings. Each setting keeps the word it was given, as a saved
 * config does, and reads it when asked; a word that is no valid value fails the read.
 */
package net.labymod.api.configuration.labymod.main.laby.ingame;

import java.util.function.Function;

import net.labymod.api.user.shop.CloakPriority;

public final class CosmeticsConfig {
    private final Setting<Boolean> renderCosmetics = new Setting<>("true", Boolean::valueOf);
    private final Setting<CloakPriority> cloakPriority = new Setting<>("MINECRAFT", word -> CloakPriority.valueOf(word.toUpperCase(java.util.Locale.ROOT)));
    private final Setting<String> cloakAnimator = new Setting<>("labymod:default", word -> word);

    public Setting<Boolean> renderCosmetics() {
        return renderCosmetics;
    }

    public Setting<CloakPriority> cloakPriority() {
        return cloakPriority;
    }

    public Setting<String> cloakAnimator() {
        return cloakAnimator;
    }

    /** One setting. */
    public static final class Setting<T> {
        private final Function<String, T> reader;
        private volatile String word;

        Setting(String word, Function<String, T> reader) {
            this.word = word;
            this.reader = reader;
        }

        public T get() {
            return reader.apply(word);
        }

        public void set(String word) {
            this.word = word;
        }
    }
}
