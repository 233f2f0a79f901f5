/* Stand-in for the game's fluid tags. */
package net.minecraft;

public final class class_3486 {
    /** Water. */
    public static final class_6862 field_15517 = new class_6862("water");

    private class_3486() {
    }
}
