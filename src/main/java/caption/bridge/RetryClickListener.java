/*
 * Dialog button handler that asks again for the overlay permission for the session it was created
 * in.
 */
package caption.bridge;

import android.content.DialogInterface;

import com.galvaro.tv.MainActivity;

public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final long sessionId;

    public RetryClickListener(final MainActivity activity, final long sessionId) {
        this.activity = activity;
        this.sessionId = sessionId;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final MainActivity retryActivity = this.activity;
        long sessionId = this.sessionId;
        // Does nothing once that session is no longer active, so a dialog left open cannot start a
        // request for a later session.
        if (retryActivity.isSessionActive(sessionId)) {
            retryActivity.requestOverlayPermission(sessionId);
        }
    }
}
