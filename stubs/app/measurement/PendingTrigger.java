// Stand-in for Play services measurement's pending trigger registration: remembers being cancelled.
package app.measurement;

/** A trigger registration that can be cancelled. */
public final class PendingTrigger {
    public volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
