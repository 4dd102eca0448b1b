// Stand-in for Play services' ConnectionResult: a status code with its resolution and message.
package status;

import android.app.PendingIntent;

/** A connection result. */
public final class ResultStatus {
    public final int code;
    public final PendingIntent resolution;
    public final String message;

    public ResultStatus(final int code, final PendingIntent resolution, final String message) {
        this.code = code;
        this.resolution = resolution;
        this.message = message;
    }
}
