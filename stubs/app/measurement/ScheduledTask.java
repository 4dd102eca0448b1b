// Stand-in for Play services measurement's delayed task: remembers being cancelled.
package app.measurement;

/** A delayed task that can be cancelled. */
public final class ScheduledTask {
    public volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
