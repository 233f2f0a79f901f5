/* Stand-in for LabyMod's player, which the game's players implement. */
package net.labymod.api.client.entity.player;

import java.util.UUID;

import net.labymod.api.user.GameUser;

public interface Player {
    UUID getUniqueId();

    GameUser gameUser();
}
