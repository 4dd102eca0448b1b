// Stand-in for Play services measurement's went-to-background event: its source and times.
package app.measurement;

/** The app went to the background at timestampMillis, elapsedMillis into the session. */
public final class BackgroundEvent {
    public final SessionCallbacks parent;
    public final long elapsedMillis;
    public final long timestampMillis;

    public BackgroundEvent(final SessionCallbacks parent, final long elapsedMillis, final long timestampMillis) {
        this.parent = parent;
        this.elapsedMillis = elapsedMillis;
        this.timestampMillis = timestampMillis;
    }
}
