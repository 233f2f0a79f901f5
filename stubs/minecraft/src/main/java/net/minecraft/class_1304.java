/* Stand-in for the game's equipment slot; only the chest slot is used. */
package net.minecraft;

public enum class_1304 {
    /** Chest. */
    field_6174
}
