// Stand-in for Firebase Crashlytics' wrapping Runnable: runs the wrapped task.
package reportcore;

/** Runs the task it wraps. */
public final class WrappedRunnable implements Runnable {
    private final Runnable task;

    public WrappedRunnable(final Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
