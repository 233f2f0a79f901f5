/* Stand-in for the game's mouse button event. */
package net.minecraft;

public record class_11909(double x, double y, int button) {
}
