/*
 * A single runnable type covers three delayed overlay-setup steps, chosen by phase and tied to the
 * session id current when it was scheduled. Phase 0 checks the overlay permission and, once it is
 * granted, schedules the final phase 300 ms later. Phase 1 shows a retry dialog when the
 * permission screen could not be opened. Any other phase starts the overlay service. Each phase
 * does nothing if its session is no longer current or a service instance already exists.
 */
package caption.bridge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.galvaro.tv.MainActivity;
import com.galvaro.tv.OverlayService;

public final class DelayedTask implements Runnable {
    public final MainActivity activity;
    public final int phase;
    public final long sessionId;

    public DelayedTask(final MainActivity activity, final long sessionId, final int phase) {
        this.phase = phase;
        this.activity = activity;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        switch (phase) {
            case 0:
                // The task may run after the activity has moved on, so a stale session id or a
                // finishing or destroyed activity drops it.
                if (activity.lifecycleState.active
                        && sessionId == activity.lifecycleState.sessionId
                        && !activity.isFinishing()
                        && !activity.isDestroyed()) {
                    if (OverlayService.current == null) {
                        SharedPreferences prefs = activity.getSharedPreferences("bridge", Context.MODE_PRIVATE);
                        prefs.getBoolean("overlayPermissionAttempted", false);
                        if (activity.canDrawOverlay()) {
                            // Once permission is granted the attempt flag is removed, and the
                            // follow-up task is kept in pendingRunnable, which that task clears
                            // when it runs.
                            prefs.edit().remove("overlayPermissionAttempted").apply();
                            activity.pendingRunnable = new DelayedTask(activity, sessionId, 2);
                            activity.handler.postDelayed(activity.pendingRunnable, 300L);
                        }
                    }
                }
                return;
            case 1:
                final MainActivity mainActivity = this.activity;
                // retryTask is cleared whether or not the dialog ends up shown.
                mainActivity.retryTask = null;
                if (mainActivity.isSessionActive(sessionId) && OverlayService.current == null) {
                    mainActivity.dialog =
                            new AlertDialog.Builder(mainActivity)
                                    .setTitle("TV izni açılamadı")
                                    .setMessage(
                                            "TV ayarları gerekli izin ekranını açmadı."
                                                    + " Ayarlar > Uygulamalar bölümünden "
                                                    + "GalvaRo için 'Diğer uygulamaların "
                                                    + "üzerinde gösterme' iznini açıp tekrar deneyin.")
                                    .setPositiveButton(
                                            "Tekrar dene",
                                            new RetryClickListener(mainActivity, sessionId))
                                    .setNegativeButton("Kapat", null)
                                    .create();
                    // The listener clears activity.dialog only if the field still refers to this
                    // dialog.
                    mainActivity.dialog.setOnDismissListener(
                            new DialogDismissListener(mainActivity, mainActivity.dialog));
                    mainActivity.dialog.show();
                }
                return;
            default:
                // Cleared first, so pendingRunnable no longer refers to a task that has already
                // run.
                activity.pendingRunnable = null;
                if (activity.lifecycleState.active
                        && sessionId == activity.lifecycleState.sessionId
                        && OverlayService.current == null) {
                    activity.startOverlayService();
                }
        }
    }
}
