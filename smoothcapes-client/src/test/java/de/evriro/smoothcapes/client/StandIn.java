package de.evriro.smoothcapes.client;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import standin.launch.Launcher;

/** Runs the stand-in client on console lines, as a user would pipe them in. */
final class StandIn {
    /** Something done to the game directory between two console lines. */
    interface Action {
        void run() throws Exception;
    }

    private StandIn() {
    }

    static List<String> run(Path gameDir, Object... lines) throws Exception {
        return run(new String[] {"--gameDir", gameDir.toString()}, lines);
    }

    /**
     * Runs the lines ({@link String}s, or {@link Action}s done when the client reads on) and returns
     * what the client printed: item 0 is the start, item N what the N-th console line printed.
     */
    static List<String> run(String[] args, Object... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Launcher.run(args, new LineByLine(lines), new PrintStream(out, true, StandardCharsets.UTF_8));
        List<String> printed = new ArrayList<>(Arrays.asList(out.toString(StandardCharsets.UTF_8).split("(?m)^> .*\\R")));
        long actions = Arrays.stream(lines).filter(Action.class::isInstance).count();
        while (printed.size() < lines.length - actions + 1) {
            printed.add("");
        }
        return printed;
    }

    /** The line of {@code printed} that starts with {@code prefix}, or null. */
    static String line(String printed, String prefix) {
        return printed.lines().filter(line -> line.startsWith(prefix)).findFirst().orElse(null);
    }

    /** The hem's middle that a frame line reports. */
    static double[] hem(String frameLine) {
        String[] xyz = frameLine.substring(frameLine.indexOf("hem=(") + 5, frameLine.length() - 1).split(", ");
        return Arrays.stream(xyz).mapToDouble(Double::parseDouble).toArray();
    }

    /** Serves one line per read, so an action runs only once the lines before it were handled. */
    private static final class LineByLine extends InputStream {
        private final Deque<Object> items;
        private byte[] current = new byte[0];
        private int position;

        LineByLine(Object[] lines) {
            this.items = new ArrayDeque<>(Arrays.asList(lines));
        }

        @Override
        public int read() {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0];
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            while (position == current.length) {
                Object next = items.poll();
                if (next == null) {
                    return -1;
                }
                if (next instanceof Action action) {
                    try {
                        action.run();
                    } catch (Exception failure) {
                        throw new IllegalStateException(failure);
                    }
                } else {
                    current = (next + "\n").getBytes(StandardCharsets.UTF_8);
                    position = 0;
                }
            }
            int count = Math.min(length, current.length - position);
            System.arraycopy(current, position, buffer, offset, count);
            position += count;
            return count;
        }
    }
}
