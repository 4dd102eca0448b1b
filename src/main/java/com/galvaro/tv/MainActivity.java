/*
 * The launcher screen, built in code, shows the receiver's status, pairing code, address and HDMI
 * test result above three buttons. onResume starts a new session by bumping
 * SessionState.sessionId. It then either starts the receiver or, on return from the permission
 * screen, posts a DelayedTask. onPause clears the active flag and removes every posted callback.
 * Deferred work carries the session id it was created with, and handleOverlaySetup checks it
 * through isSessionActive so work from an earlier visit is dropped. The "bridge" preferences carry
 * flags across the trip to the settings screen and across the HDMI dialog.
 */
package com.galvaro.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import accessibility.AccessibilityState;

import app.measurement.TaskRunnable;

import caption.bridge.DeferredStateRunnable;
import caption.bridge.DelayedTask;
import caption.bridge.FocusAlphaListener;
import caption.bridge.FocusBackgroundListener;
import caption.bridge.MenuClickListener;
import caption.bridge.SessionState;
import caption.bridge.SettingsDialogListener;

/**
 * Launcher screen: shows the receiver's status, pairing code, address and HDMI test result, and
 * starts the receiver, asking for the overlay permission when the permission-less probe is denied.
 */
public class MainActivity extends Activity {
    /**
     * Bound to the main looper, so posted tasks run on the UI thread and can touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * sessionId grows by one on every resume, and active is true from resume to pause. Together
     * they let deferred work tell that it belongs to an earlier visit.
     */
    public final SessionState lifecycleState = new SessionState();
    /**
     * These hold the most recent task of each sort. onPause cancels them through
     * removeCallbacksAndMessages(null), not through these fields.
     */
    public Runnable pendingRunnable;
    public Runnable retryTask;
    public Runnable probeTask;
    public AlertDialog dialog;

    private TextView statusView;
    private TextView codeView;
    private TextView addressView;
    private TextView hdmiView;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(48), dp(32), dp(48), dp(32));
        root.setBackgroundColor(-16248283);
        root.addView(label("GalvaRo TV", 32));
        root.addView(statusView = label("", 20));
        root.addView(codeView = label("", 28));
        root.addView(addressView = label("", 20));
        root.addView(hdmiView = label("", 20));
        // The default LinearLayout orientation is horizontal, so the three buttons sit in one row.
        final LinearLayout buttons = new LinearLayout(this);
        buttons.setPadding(0, dp(24), 0, 0);
        // The cast gives the method reference Runnable as its target type. The Help button passes
        // the activity itself instead.
        buttons.addView(button("Bağlan", new MenuClickListener(0, (Runnable) this::startConnection),
                new FocusBackgroundListener(this)));
        buttons.addView(button("HDMI testi",
                new MenuClickListener(1, (Runnable) this::showHdmiTestDialog),
                new FocusBackgroundListener(this)));
        buttons.addView(button("Yardım", new MenuClickListener(2, this), new FocusAlphaListener()));
        root.addView(buttons);
        setContentView(root);
        // Focus starts on the first button so the remote can act at once.
        buttons.getChildAt(0).requestFocus();
    }

    @Override protected void onResume() {
        super.onResume();
        // The pre-increment makes every resume a new session. Tasks posted in the previous one
        // then fail isSessionActive even if one slipped past onPause.
        final long sessionId = ++lifecycleState.sessionId;
        lifecycleState.active = true;
        // A receiver that is already running is left alone, and only the refresh task below is
        // posted.
        if (OverlayService.current == null) {
            // Set by requestOverlayPermission just before the settings screen opens.
            if (getSharedPreferences("bridge", MODE_PRIVATE).getBoolean("overlayPermissionAttempted", false)) {
                // Back from the permission screen: phase 0 checks the permission and starts the
                // service through phase 2.
                pendingRunnable = new DelayedTask(this, sessionId, 0);
                handler.post(pendingRunnable);
            } else {
                startConnection();
            }
        }
        // Posted on every resume, whether or not a service was started. The task gets this
        // activity as its target.
        handler.post(new TaskRunnable(9, this));
    }

    @Override protected void onPause() {
        lifecycleState.active = false;
        // Drops the refresh loop and every task of this session.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    public void updateUi() {
        final OverlayService service = OverlayService.current;
        // status is a static in OverlayService and is read even with no service running, so the
        // last message, such as why the service stopped, stays on screen.
        statusView.setText("Durum: " + OverlayService.status);
        codeView.setText("Eşleşme kodu: " + (service != null ? service.sessionCode : "-"));
        addressView.setText(
                "Adres: " + (service != null ? OverlayService.localAddresses() + ":8765" : "-"));
        // A missing preference counts as not confirmed.
        hdmiView.setText(getSharedPreferences("bridge", MODE_PRIVATE).getBoolean("hdmi", false)
                ? "HDMI testi: onaylandı" : "HDMI testi: onaylanmadı");
    }

    /**
     * Starts the receiver at once with the overlay permission or a ready accessibility service;
     * otherwise starts it as a permission-less probe and watches the result for 10 seconds.
     */
    public void startConnection() {
        // Short-circuit: isReady, which may add the accessibility view, is called only when the
        // overlay permission is missing.
        if (canDrawOverlay() || AccessibilityState.isReady()) {
            startOverlayService();
        } else {
            // apply updates the in-memory preferences at once and writes to disk later, so reads
            // in this process after this line already see true.
            getSharedPreferences("bridge", MODE_PRIVATE).edit().putBoolean("overlayProbeRequested", true).apply();
            startOverlayService();
            // The deadline is 10 seconds from now on the uptime clock. The first poll comes after
            // 500 ms and each poll reposts itself 500 ms later while time remains, which gives
            // about 20 polls at most.
            probeTask = new DeferredStateRunnable(
                    this, lifecycleState.sessionId, true, SystemClock.uptimeMillis() + 10_000L);
            handler.postDelayed(probeTask, 500L);
        }
        updateUi();
    }

    public void startOverlayService() {
        startForegroundService(new Intent(this, OverlayService.class));
    }

    public boolean canDrawOverlay() {
        return Settings.canDrawOverlays(this);
    }

    public boolean isSessionActive(final long sessionId) {
        // All four must hold. A newer session id, a paused screen, or an activity that is
        // finishing or destroyed each reject the task.
        return sessionId == lifecycleState.sessionId && lifecycleState.active
                && !isFinishing() && !isDestroyed();
    }

    /**
     * Opens the system screen of this app's overlay permission; when the TV has no such screen the
     * retry dialog (DelayedTask phase 1) is shown instead.
     */
    public void requestOverlayPermission(final long sessionId) {
        // Set before leaving, so the next onResume takes the DelayedTask path instead of starting
        // another probe.
        getSharedPreferences("bridge", MODE_PRIVATE).edit().putBoolean("overlayPermissionAttempted", true).apply();
        try {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        } catch (final ActivityNotFoundException unavailable) {
            retryTask = new DelayedTask(this, sessionId, 1);
            handler.post(retryTask);
        }
    }

    /**
     * One poll of the probe: ends once the service runs, asks for the permission (when
     * requestPermission is set) once the probe was denied, and polls again until the deadline
     * (uptimeMillis).
     */
    public void handleOverlaySetup(
            final long sessionId, final boolean requestPermission, final long deadline) {
        // Polls from an earlier session or a paused screen stop here without reposting, which ends
        // that probe loop.
        if (!isSessionActive(sessionId)) return;
        // The service is running, so the probe succeeded and polling ends.
        if (OverlayService.current != null) {
            updateUi();
        } else if ("TV izin vermedi".equals(OverlayService.status)) {
            if (requestPermission) requestOverlayPermission(sessionId);
        } else if (SystemClock.uptimeMillis() < deadline) {
            probeTask = new DeferredStateRunnable(this, sessionId, requestPermission, deadline);
            handler.postDelayed(probeTask, 500L);
        }
    }

    public void showHdmiTestDialog() {
        // The test needs a running receiver. Without one, only a toast is shown.
        if (OverlayService.current == null) {
            Toast.makeText(this, "HDMI testi için önce alıcıyı başlatın (Bağlan)", Toast.LENGTH_LONG).show();
            return;
        }
        // The start, visible and not-visible buttons pass codes 6, 4 and 5 to
        // SettingsDialogListener along with this activity.
        new AlertDialog.Builder(this)
                .setTitle("HDMI testi")
                .setMessage("Test başlayınca uygulama arka plana geçer ve 3 dakika boyunca"
                        + " ekranda deneme altyazısı görünür. Sonra buradan sonucu seçin.")
                .setPositiveButton("Testi başlat", new SettingsDialogListener(this, 6))
                .setNeutralButton("Görünüyor", new SettingsDialogListener(this, 4))
                .setNegativeButton("Görünmüyor", new SettingsDialogListener(this, 5))
                .show();
    }

    public void setHdmiEnabled(final boolean enabled) {
        getSharedPreferences("bridge", MODE_PRIVATE).edit()
                .putBoolean("hdmi", enabled).remove("pendingHdmi").apply();
        updateUi();
    }

    public GradientDrawable roundedBackground(final int color) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(12));
        return drawable;
    }

    /**
     * The same rounding dp-to-pixel conversion as HelpActivity: at density 2, 24 becomes 48.
     */
    public int dp(final int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private TextView label(final String text, final int size) {
        final TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(Color.WHITE);
        view.setPadding(0, dp(6), 0, dp(6));
        return view;
    }

    /** A focusable button whose focus listener also draws its unfocused look. */
    private Button button(final String text, final View.OnClickListener action,
            final View.OnFocusChangeListener focus) {
        final Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        button.setFocusable(true);
        button.setOnClickListener(action);
        button.setOnFocusChangeListener(focus);
        // Called by hand with hasFocus false. Otherwise the listener would first run only at the
        // button's first focus change.
        focus.onFocusChange(button, false);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only a right margin, which spaces the buttons along the row.
        params.setMargins(0, 0, dp(16), 0);
        button.setLayoutParams(params);
        return button;
    }
}
