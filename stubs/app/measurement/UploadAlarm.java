// Stand-in for Play services measurement's upload alarm: points at its host.
package app.measurement;

/** Alarm whose task schedules the host's upload. */
public final class UploadAlarm {
    public final ServiceHost host;

    public UploadAlarm(final ServiceHost host) {
        this.host = host;
    }
}
