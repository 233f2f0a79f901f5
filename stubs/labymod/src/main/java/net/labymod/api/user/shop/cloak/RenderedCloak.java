/* Stand-in for a cloak LabyMod resolved for a player: its texture and sheet size. */
package net.labymod.api.user.shop.cloak;

public record RenderedCloak(Texture texture, int textureWidth, int textureHeight) {
    /** LabyMod's resource location wrapping the game's. */
    public record Texture(Object location) {
        public Object getMinecraftLocation() {
            return location;
        }
    }
}
