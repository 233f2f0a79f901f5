/* Stand-in for the game's client asset. */
package net.minecraft;

public interface class_12079 {
    /** A texture asset. */
    interface class_12081 extends class_12079 {
        /** The texture file. */
        class_2960 comp_3627();
    }

    /** A texture asset named by its id; its file lies under textures/. */
    record class_10726(class_2960 id) implements class_12081 {
        @Override
        public class_2960 comp_3627() {
            return class_2960.method_60655(id.namespace(), "textures/" + id.path() + ".png");
        }
    }
}
