/* Stand-in for LabyMod's cloak service: the registered cloak renderers and each player's cloak. */
package net.labymod.api.user.shop.cloak;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.labymod.api.client.entity.player.Player;

public final class CloakCosmeticService {
    private final Map<String, ExternalCloakRenderer> renderers = new ConcurrentHashMap<>();
    private final Map<UUID, RenderedCloak> cloaks = new ConcurrentHashMap<>();

    public void register(ExternalCloakRenderer renderer) {
        renderers.put(renderer.id(), renderer);
    }

    public ExternalCloakRenderer renderer(String id) {
        return id == null ? null : renderers.get(id);
    }

    public RenderedCloak renderedCloak(Player player) {
        return cloaks.get(player.getUniqueId());
    }

    public void setCloak(UUID player, RenderedCloak cloak) {
        if (cloak == null) {
            cloaks.remove(player);
        } else {
            cloaks.put(player, cloak);
        }
    }
}
