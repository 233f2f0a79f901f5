/* Stand-in for the game's button. */
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    private class_4185(class_2561 message, class_4241 onPress) {
        super(message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    public void mouseClicked(double position) {
        onPress.onPress(this);
    }

    /** What a press does. */
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Button builder. */
    public static final class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Tooltip; the console does not show tooltips. */
        public class_7840 method_46436(class_7919 tooltip) {
            return this;
        }

        /** Width; the console does not lay widgets out. */
        public class_7840 method_46432(int width) {
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(message, onPress);
        }
    }
}
