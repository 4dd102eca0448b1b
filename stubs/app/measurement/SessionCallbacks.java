// Stand-in for Play services measurement's lifecycle callbacks: point at their session monitor.
package app.measurement;

/** Lifecycle callbacks owned by a session monitor. */
public final class SessionCallbacks {
    public final SessionMonitor owner;

    public SessionCallbacks(final SessionMonitor owner) {
        this.owner = owner;
    }
}
