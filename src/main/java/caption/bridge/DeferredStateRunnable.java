/*
 * Passes a stored timestamp, flag and deadline to the activity's handleOverlaySetup when the
 * handler runs it.
 */
package caption.bridge;

import com.galvaro.tv.MainActivity;

public final class DeferredStateRunnable implements Runnable {
    public final long deadline;
    public final boolean enabled;
    public final MainActivity activity;
    public final long timestamp;

    public DeferredStateRunnable(final MainActivity activity, final long timestamp, final boolean enabled,
            final long deadline) {
        this.activity = activity;
        this.timestamp = timestamp;
        this.enabled = enabled;
        this.deadline = deadline;
    }

    @Override
    public void run() {
        // probeTask is cleared first, so the activity no longer holds this task as pending while
        // setup runs.
        activity.probeTask = null;
        activity.handleOverlaySetup(timestamp, enabled, deadline);
    }
}
