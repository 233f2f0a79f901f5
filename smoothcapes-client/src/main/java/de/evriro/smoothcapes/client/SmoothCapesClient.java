/*
 * Starts the mod's client side: loads the config, then either registers the cape render layer and
 * vanilla cape suppression or, when WaveyCapes is present, skips both and only logs a warning.
 * Commands, the settings key and LabyMod integration are set up in both cases.
 */
package de.evriro.smoothcapes.client;

import de.evriro.smoothcapes.client.cape.CapePolicy;
import de.evriro.smoothcapes.client.command.SmoothCapesCommand;
import de.evriro.smoothcapes.client.compat.LabyModIntegration;
import de.evriro.smoothcapes.client.config.ConfigManager;
import de.evriro.smoothcapes.client.gui.ConfigToasts;
import de.evriro.smoothcapes.client.gui.SettingsKey;
import de.evriro.smoothcapes.client.render.SmoothCapeLayer;
import de.evriro.smoothcapes.client.render.VanillaCapeSuppression;

import lombok.extern.slf4j.Slf4j;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;

@Slf4j(topic = "smoothcapes")
public final class SmoothCapesClient implements ClientModInitializer {

	public static final String MOD_ID = "smoothcapes";

	@Override
	public void onInitializeClient() {
		// A present result from load triggers the broken-config report; an empty result skips it.
		if (ConfigManager.load().isPresent()) {
			ConfigToasts.reportBrokenConfigOnceLoaded();
		}

		if (CapePolicy.defersToWaveyCapes()) {
			log.warn("WaveyCapes is installed, Smooth Capes leaves capes to it so they are not drawn twice");
		} else {
			SmoothCapeLayer.register();
			VanillaCapeSuppression.register();
		}

		ClientCommandRegistrationCallback.EVENT.register(SmoothCapesCommand::register);

		SettingsKey.register();
		LabyModIntegration.init();
	}
}
