// Stand-in for Play services measurement's flag list: only the flags the tasks read, with stand-in defaults.
package app.measurement;

/** The flags read by TaskRunnable. */
public final class Flags {
    public static final Flag SGTM_BATCH_UPLOAD = new Flag("measurement.sgtm.batch_upload", Boolean.TRUE);
    public static final Flag SGTM_UPLOAD_LATENCY = new Flag("measurement.sgtm.upload.min_latency_millis", 5000L);
    public static final Flag TRIGGER_URI_MAX_AGE = new Flag("measurement.trigger_uri.max_age_millis", 3600000L);
    public static final Flag UPLOAD_DELAY = new Flag("measurement.upload.initial_delay_millis", 15000L);

    private Flags() {
    }
}
