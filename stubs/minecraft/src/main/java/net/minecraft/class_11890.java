/* Stand-in for the game's avatar: a humanoid that wears a skin, player or mannequin. */
package net.minecraft;

public abstract class class_11890 extends class_1309 {
    /** Whether the cape model part is shown. */
    public boolean showCape = true;
    public class_8685 skin;

    protected class_11890(String name, class_1937 level, class_8685 skin) {
        super(name, level);
        this.skin = skin;
    }

    /** The skin; players and mannequins offer it as client avatars. */
    public class_8685 method_52814() {
        return skin;
    }
}
