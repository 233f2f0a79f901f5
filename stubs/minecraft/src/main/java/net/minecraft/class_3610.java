/* Stand-in for the game's fluid state: water fills its block, anything else is empty. */
package net.minecraft;

public record class_3610(class_6862 fluid) {
    public static final class_3610 EMPTY = new class_3610(null);

    public boolean method_15767(class_6862 tag) {
        return tag.equals(fluid);
    }

    /** Height of the fluid surface within the block. */
    public float method_15763(class_1937 level, class_2338 position) {
        return fluid != null ? 1.0F : 0.0F;
    }
}
