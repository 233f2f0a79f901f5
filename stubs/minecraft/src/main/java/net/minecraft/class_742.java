/* Stand-in for the game's client-side player. */
package net.minecraft;

public class class_742 extends class_11890 implements class_11901 {
    public class_742(String name, class_1937 level, class_8685 skin) {
        super(name, level, skin);
    }

    /** Declared here because the mod's CapeHolderMixin injects into this class's own tick. */
    @Override
    public void method_5773() {
        super.method_5773();
    }
}
