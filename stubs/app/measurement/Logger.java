// Stand-in for Play services measurement's logger: keeps each message per level, prints nothing.
package app.measurement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One message list per level. */
public final class Logger {
    public final Level error = new Level();
    public final Level warn = new Level();
    public final Level info = new Level();
    public final Level debug = new Level();
    public final Level verbose = new Level();

    /** Keeps messages as "message", "message: arg" or "message: arg1, arg2". */
    public static final class Level {
        public final List<String> messages = new CopyOnWriteArrayList<>();

        public void message(final String message) {
            messages.add(message);
        }

        public void messageWithArg(final Object arg, final String message) {
            messages.add(message + ": " + arg);
        }

        public void messageWithArgs(final String message, final Object arg1, final Object arg2) {
            messages.add(message + ": " + arg1 + ", " + arg2);
        }
    }
}
