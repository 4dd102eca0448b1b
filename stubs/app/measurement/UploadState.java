// Stand-in for Play services measurement's upload state: the persisted first run time.
package app.measurement;

/** Upload state kept in the host's persisted state. */
public final class UploadState extends UploadComponent {
    public final LongPreference firstRunTime;

    public UploadState(final UploadController controller) {
        super(controller);
        this.firstRunTime = new LongPreference(host.state.prefs, "first_run_time");
    }
}
