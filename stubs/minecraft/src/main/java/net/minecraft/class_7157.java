/* Stand-in for the game's command build context; the stand-in needs nothing from it. */
package net.minecraft;

public interface class_7157 {
}
