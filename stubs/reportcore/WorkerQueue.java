// Stand-in for a Firebase Crashlytics worker: runs submitted tasks in order on one thread.
package reportcore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** A single-thread queue; the returned future completes when the task has run. */
public final class WorkerQueue {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public Future<?> submit(final Runnable task) {
        return executor.submit(task);
    }
}
