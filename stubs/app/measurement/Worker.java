// Stand-in for Play services measurement's worker: the thread that built it is the worker thread; posted tasks are kept.
package app.measurement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Posted tasks wait in {@link #posted}; nothing runs them by itself. */
public final class Worker {
    private final Thread thread = Thread.currentThread();
    public final List<Runnable> posted = new CopyOnWriteArrayList<>();

    public void post(final Runnable task) {
        posted.add(task);
    }

    public void checkOnWorkerThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("not on the worker thread");
        }
    }
}
