/* Stand-in for the game's entity renderer provider. */
package net.minecraft;

public final class class_5617 {
    private class_5617() {
    }

    /** What renderers are built with. */
    public record class_5618(class_10201 equipmentAssets) {
        public class_10201 method_64071() {
            return equipmentAssets;
        }
    }
}
