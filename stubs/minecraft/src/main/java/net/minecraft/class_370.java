/* Stand-in for the game's system toast. */
package net.minecraft;

public final class class_370 {
    private class_370() {
    }

    /** Adds the toast of this id, or updates the one shown. */
    public static void method_27024(class_374 toasts, class_9037 id, class_2561 title, class_2561 message) {
        toasts.show(title, message);
    }

    /** A toast id; the console prints a toast once, so its display time is not kept. */
    public static final class class_9037 {
        public class_9037() {
        }

        public class_9037(long displayMillis) {
        }
    }
}
