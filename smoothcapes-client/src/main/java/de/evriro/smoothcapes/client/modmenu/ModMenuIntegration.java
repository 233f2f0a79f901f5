/*
 * Gives Mod Menu a factory that builds the mod's SmoothCapesConfigScreen as its config screen.
 */
package de.evriro.smoothcapes.client.modmenu;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import de.evriro.smoothcapes.client.gui.SmoothCapesConfigScreen;

import org.jetbrains.annotations.NotNull;

public final class ModMenuIntegration implements ModMenuApi {

    @Override
    public @NotNull ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu passes its current screen as the parent into this constructor reference.
        return SmoothCapesConfigScreen::new;
    }

}
