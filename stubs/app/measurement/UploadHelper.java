// Stand-in for Play services measurement's upload helper: only built and stored by callers.
package app.measurement;

/** Helper of an upload controller. */
public final class UploadHelper {
    public UploadHelper(final UploadController controller) {
    }
}
