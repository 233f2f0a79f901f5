/* Stand-in for the game's client avatar: it has a skin. */
package net.minecraft;

public interface class_11901 {
    class_8685 method_52814();
}
