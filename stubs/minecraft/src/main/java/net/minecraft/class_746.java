/* Stand-in for the game's local player. */
package net.minecraft;

public class class_746 extends class_742 {
    public class_746(String name, class_1937 level, class_8685 skin) {
        super(name, level, skin);
    }
}
