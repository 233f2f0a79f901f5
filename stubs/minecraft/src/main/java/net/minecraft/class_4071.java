/* Stand-in for the game's overlay (the loading overlay). */
package net.minecraft;

public final class class_4071 {
}
