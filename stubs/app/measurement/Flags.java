// Stand-in for Play services measurement's flag list: only the flags the tasks read, with stand-in defaults.
package app.measurement;

/** The flags read by TaskRunnable. */
public final class Flags {
    public static final Flag SGTM_BATCH_UPLOAD = new Flag("sgtm_batch_upload", Boolean.TRUE);
    public static final Flag SGTM_UPLOAD_LATENCY = new Flag("sgtm_upload_latency", 5000L);
    public static final Flag TRIGGER_URI_MAX_AGE = new Flag("trigger_uri_max_age", 3600000L);
    public static final Flag UPLOAD_DELAY = new Flag("upload_delay", 15000L);

    private Flags() {
    }
}
