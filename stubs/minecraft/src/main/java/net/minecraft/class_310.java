/* Stand-in for the game client: the level, the player, the open screen, toasts, scheduled tasks and the tick. */
package net.minecraft;

import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    /** Ticks the loading overlay stays up. */
    public static final int LOADING_TICKS = 3;
    private static final double EYE_HEIGHT = 1.62;

    private static class_310 instance;

    /** Player. */
    public class_746 field_1724;
    /** Game renderer. */
    public final class_757 field_1773 = new class_757();
    /** Open screen. */
    public class_437 field_1755;
    /** Options. */
    public final class_315 field_1690 = new class_315();
    public class_638 level;
    private final class_374 toasts;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private class_4071 overlay = new class_4071();
    private int ticks;

    public class_310(PrintStream out) {
        this.toasts = new class_374(out);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Opens a screen; the one it replaces is removed. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.init(this);
        }
    }

    /** The loading overlay, or null once loading ended. */
    public class_4071 method_18506() {
        return overlay;
    }

    public class_374 method_1566() {
        return toasts;
    }

    /** Runs the task on the client thread at its next turn. */
    public void method_63588(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }

    /** One tick: every entity, then the end-of-tick listeners, then the scheduled tasks. */
    public void tick() {
        if (++ticks > LOADING_TICKS) {
            overlay = null;
        }
        field_1773.method_19418().setPosition(new class_243(field_1724.x, field_1724.y + EYE_HEIGHT, field_1724.z));
        for (class_1297 entity : level.entities) {
            entity.method_5773();
        }
        level.gameTime++;
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        runTasks();
    }
}
