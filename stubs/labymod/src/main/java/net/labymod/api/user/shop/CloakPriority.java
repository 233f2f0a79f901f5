/* Stand-in for LabyMod's choice between its cloak and the skin cape. */
package net.labymod.api.user.shop;

public enum CloakPriority {
    LABYMOD,
    MINECRAFT
}
