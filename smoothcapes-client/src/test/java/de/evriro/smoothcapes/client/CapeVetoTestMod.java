package de.evriro.smoothcapes.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRenderEvents;

import standin.client.StandInClient;

/** A second mod for the tests: vetoes every cape while the console line {@code veto on} holds. */
public final class CapeVetoTestMod implements ClientModInitializer {
    private static boolean vetoing;

    @Override
    public void onInitializeClient() {
        LivingEntityFeatureRenderEvents.ALLOW_CAPE_RENDER.register(state -> !vetoing);
        StandInClient.EXTENSIONS.put("veto", (words, out) -> vetoing = words[0].equals("on"));
    }
}
