/* Stand-in for LabyMod's user behind a player: the tags LabyMod gave the user. */
package net.labymod.api.user;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GameUser {
    /** The user hides the skin cape. */
    public static final String HIDE_CAPE = "hide_cape";

    private final Set<String> tags = ConcurrentHashMap.newKeySet();

    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    public void setTag(String tag, boolean present) {
        if (present) {
            tags.add(tag);
        } else {
            tags.remove(tag);
        }
    }
}
