/* Stand-in for the game's entity pose; only sleeping is asked for. */
package net.minecraft;

public enum class_4050 {
    /** Sleeping. */
    field_18078
}
