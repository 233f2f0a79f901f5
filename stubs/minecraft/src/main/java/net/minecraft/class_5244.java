/* Stand-in for the game's common texts. */
package net.minecraft;

public final class class_5244 {
    /** Done. */
    public static final class_2561 field_24334 = class_2561.method_43471("gui.done");

    private class_5244() {
    }

    /** ON or OFF. */
    public static class_2561 method_36134(boolean on) {
        return class_2561.method_43471(on ? "options.on" : "options.off");
    }
}
