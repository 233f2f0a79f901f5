/* Stand-in for LabyMod's cloak animation offered by another mod. */
package net.labymod.api.user.shop.cloak;

import net.labymod.api.client.component.Component;
import net.labymod.api.client.entity.player.Player;

public interface ExternalCloakRenderer {
    String id();

    Component displayName();

    /** Whether this renderer draws the player's cloak, so that LabyMod does not. */
    boolean rendersCloakOf(Player player);
}
