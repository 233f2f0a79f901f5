/* Stand-in for LabyMod's text component. */
package net.labymod.api.client.component;

public record Component(String text) {
    public static Component text(String text) {
        return new Component(text);
    }
}
