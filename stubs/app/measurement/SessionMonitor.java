// Stand-in for Play services measurement's session monitor: background state and engagement.
package app.measurement;

/** Tracks whether the app is in the background. */
public final class SessionMonitor extends HostComponent {
    public boolean inBackground;
    public final EngagementTracker engagementTracker = new EngagementTracker();

    public SessionMonitor(final ServiceHost host) {
        super(host);
    }
}
