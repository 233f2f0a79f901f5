/* Stand-in for the game's toast manager: a toast is printed when shown. */
package net.minecraft;

import java.io.PrintStream;

public final class class_374 {
    private final PrintStream out;

    public class_374(PrintStream out) {
        this.out = out;
    }

    void show(class_2561 title, class_2561 message) {
        out.println("toast: " + title.getString() + " - " + message.getString());
    }
}
