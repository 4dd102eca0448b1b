/*
 * Runs the TV caption receiver as a foreground service: onCreate picks an overlay or accessibility
 * display mode, restores a stored pairing, starts the bridge request handler and posts the refresh
 * task, and onDestroy undoes these steps. The static current and status fields publish the live
 * instance and a status line to other code. Pairing lives both in fields and in the "bridge"
 * shared preferences, which resetSession and storePairing write and onCreate reads back.
 */
package com.galvaro.tv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.OverlayTask;

import accessibility.AccessibilityState;

import caption.bridge.BridgeRequestHandler;
import bridge.CaptionOverlayView;
import caption.bridge.CaptionStyle;

import diagnostics.Diagnostics;

import fi.iki.elonen.NanoHTTPD;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

import overlay.OverlayState;

import pairing.PairingState;

import app.measurement.TaskRunnable;

import telemetry.Reporter;

public class OverlayService extends Service {

    private static final String STATUS_STOPPED = "Durduruldu";

    /**
     * Set only after onCreate finishes startup and cleared in onDestroy, so null means no receiver
     * is running.
     */
    public static volatile OverlayService current;

    /**
     * Read by other code as the receiver state; onCreate sets it to the waiting text or to a
     * failure message.
     */
    public static volatile String status = STATUS_STOPPED;

    public WindowManager windowManager;
    public CaptionOverlayView overlayView;
    public boolean compatMode;
    public BridgeRequestHandler bridgeServer;
    public volatile long lastUpdateTime;
    public volatile long lastEventTime;
    public long probeDeadline;
    /**
     * Elapsed-realtime expiry of the current pairing, unlike the wall-clock value kept in
     * preferences.
     */
    public long pairedUntil;
    public long lastTvReceiveTime;
    public int pairingAttempts;
    /** Start of the 30 s window in which pairing attempts are counted. */
    public long attemptWindowStart;
    public int receivedCaptions;
    /** When the wait for the accessibility service to come back began; 0 while it is bound. */
    public long reconnectWaitStart;
    public volatile long previewUntil;
    public long lastDisplaySubmissionTime;
    public volatile long hdmiTestUntil;
    public volatile OverlayState overlayState;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final PairingState pairing;

    public volatile String sessionCode;
    /**
     * An empty string means no pairing; resetSession(true) clears it, and onCreate restores it
     * from preferences while it is unexpired.
     */
    public volatile String pairedToken;
    public volatile String provider;

    public final TaskRunnable refreshTask;

    /**
     * Starts with an empty pairing whose lastSequence of -1 matches what resetSession(true)
     * restores, and builds the refresh task that onCreate later posts.
     */
    public OverlayService() {
        final PairingState state = new PairingState();
        state.lastSequence = -1L;
        state.text = "";
        pairing = state;
        sessionCode = "";
        pairedToken = "";
        provider = "google";
        refreshTask = new TaskRunnable(10, this);
    }

    /**
     * Returns false while no overlay state exists or once its failed flag is set; nothing here
     * clears that flag, so after a failure every later call returns false.
     */
    public static boolean isOverlayReady(final OverlayService service) {
        final OverlayState state = service.overlayState;
        if (state == null) return false;
        final boolean permitted = state.mode != 1 || Settings.canDrawOverlays(service);
        final AtomicBoolean failed = (AtomicBoolean) state.failed;
        // Losing the overlay permission in overlay mode marks the state as failed.
        if (state.mode == 1 && !permitted) {
            failed.set(true);
        }
        final boolean hasFailed = failed.get();
        final boolean ready = !hasFailed;
        // The failure is handed to the main thread only once.
        if (hasFailed && ((AtomicBoolean) state.failed).get()
                && ((AtomicBoolean) state.failureReported).compareAndSet(false, true)) {
            service.mainHandler.post(new OverlayTask(5, service));
        }
        return ready;
    }

    // Keeps the pairing for 30 days from the given elapsed-realtime moment.
    public static void storePairing(final OverlayService service, final long now) {
        // 2592000000 ms is 30 days (30 × 86,400,000); the field uses elapsed realtime, while the
        // preference stores wall-clock time, which keeps its meaning across a reboot.
        service.pairedUntil = now + 2592000000L;
        service.getSharedPreferences("bridge", MODE_PRIVATE).edit()
                .putString("pairedToken", service.pairedToken)
                .putLong("pairedUntil", System.currentTimeMillis() + 2592000000L).apply();
    }

    @Override public final IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * Synchronized on the service, and on the pairing object while clearing it, so concurrent
     * resets do not interleave their writes.
     */
    public final synchronized void resetSession(final boolean discardPairing) {
        // nextInt(100_000_000) yields 0 to 99,999,999 and %08d zero-pads, so the code is always
        // eight digits; 42 becomes 00000042.
        sessionCode = String.format(
                Locale.ROOT, "%08d", Integer.valueOf(new SecureRandom().nextInt(100_000_000)));
        probeDeadline = SystemClock.elapsedRealtime() + 5 * 60_000L;
        // With discardPairing, the token, sequence, expiry and text are cleared in memory and in
        // preferences; without it, only the code, deadline and attempt count change.
        if (discardPairing) {
            pairedToken = "";
            final PairingState state = this.pairing;
            synchronized (state) {
                state.lastSequence = -1L;
                state.expiresAt = 0L;
                state.text = "";
            }
            getSharedPreferences("bridge", MODE_PRIVATE).edit()
                    .remove("pairedToken").remove("pairedUntil").apply();
        }
        pairingAttempts = 0;
    }

    public static JSONArray supportedProviders(final OverlayService service) {
        final JSONArray result = new JSONArray().put("google").put("apple");
        result.put("ai");
        return result;
    }

    /**
     * Collects IPv4 site-local addresses of interfaces that are up and not loopback, joined with "
     * / "; any exception stops the scan and keeps what was found, and an empty result returns a
     * fixed message instead.
     */
    public static String localAddresses() {
        final List<String> result = new ArrayList<>();
        try {
            for (final NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!network.isUp() || network.isLoopback()) continue;
                for (final InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        result.add(address.getHostAddress());
                    }
                }
            }
        } catch (final Exception ignored) {
        }
        return result.isEmpty() ? "Ağ bağlantısı yok" : String.join(" / ", result);
    }

    /**
     * Sizes and places the window from percentages in the saved CaptionStyle: on a 1920×1080
     * display, width 80 and left 10 give a 1536-pixel-wide window at x = 192, and fractions are
     * truncated by the int casts.
     */
    public static WindowManager.LayoutParams createOverlayParams(
            final Context context, final WindowManager manager, final int type) {
        final DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getRealMetrics(metrics);
        final CaptionStyle style = CaptionStyle.load(context.getSharedPreferences("bridge", MODE_PRIVATE));
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                (int) (metrics.widthPixels * style.width / 100.0),
                (int) (metrics.heightPixels * style.height / 100.0), type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = (int) (metrics.widthPixels * style.left / 100.0);
        params.y = (int) (metrics.heightPixels * style.top / 100.0);
        params.setTitle("GalvaRo captions");
        return params;
    }

    @Override public final void onCreate() {
        super.onCreate();
        Diagnostics.install(this);
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                "captions", "TV altyazısı", NotificationManager.IMPORTANCE_LOW));
        // The stop action sends an intent with action "stop" back to this service, which
        // onStartCommand turns into stopSelf.
        final PendingIntent stopIntent = PendingIntent.getService(
                this, 1, new Intent(this, OverlayService.class).setAction("stop"),
                PendingIntent.FLAG_IMMUTABLE);
        // The foreground notification is posted before the try, so it exists even when startup
        // fails and the service stops itself.
        startForeground(1, new Notification.Builder(this, "captions")
                .setSmallIcon(android.R.drawable.ic_menu_slideshow)
                .setContentTitle("GalvaRo TV etkin")
                .setContentText("Altyazı alıcısı")
                .setOngoing(true)
                .addAction(android.R.drawable.ic_media_pause, "Durdur", stopIntent)
                .build());
        try {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            final SharedPreferences compatibility = getSharedPreferences("bridge", MODE_PRIVATE);
            compatibility.getBoolean("overlayProbeRequested", false);
            compatibility.edit().remove("overlayProbeRequested").apply();
            // Overlay permission wins over a connected accessibility service; with neither,
            // transport 3 still leads to the permissionless overlay branch below.
            final boolean canDrawOverlays = Settings.canDrawOverlays(this);
            final boolean accessibilityConnected = AccessibilityState.activeService != null;
            final int transport;
            if (canDrawOverlays) {
                transport = 1;
            } else if (accessibilityConnected) {
                transport = 2;
            } else {
                transport = 3;
            }
            // Mode 1 uses the overlay permission, mode 3 the accessibility service,
            // mode 2 tries an overlay without the permission.
            if (transport == 1) {
                overlayState = new OverlayState(1, 2);
                overlayView = new CaptionOverlayView(this);
                windowManager.addView(overlayView, createOverlayParams(this, windowManager,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
            } else if (transport == 2 && AccessibilityState.isReady()) {
                overlayState = new OverlayState(3, 2);
                compatMode = true;
            } else {
                overlayState = new OverlayState(2, 2);
                overlayView = new CaptionOverlayView(this);
                // Without the permission this addView can throw SecurityException, which the first
                // catch turns into the denied status.
                windowManager.addView(overlayView, createOverlayParams(this, windowManager,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
                Log.i("GalvaRoOverlay", "OEM overlay probe succeeded");
            }
            resetSession(false);
            final SharedPreferences storedPairing = getSharedPreferences("bridge", MODE_PRIVATE);
            final long remaining = storedPairing.getLong("pairedUntil", 0L) - System.currentTimeMillis();
            // Converts remaining wall-clock time to an elapsed-realtime expiry capped at 30 days;
            // a pairing stored 10 days ahead yields elapsed now plus 864000000 ms, and an expired
            // or missing one leaves the token empty.
            if (remaining > 0L) {
                pairedToken = storedPairing.getString("pairedToken", "");
                pairedUntil = SystemClock.elapsedRealtime() + Math.min(remaining, 2592000000L);
            }
            (bridgeServer = new BridgeRequestHandler(this)).start();
            // current and the waiting status are published only after the server starts, so a
            // startup exception leaves current null.
            current = this;
            status = "Bağlantı bekleniyor";
            mainHandler.post(refreshTask);
            Reporter.event("tv_receiver_started", compatMode ? "compatibility" : "standard");
        } catch (final SecurityException permissionDenied) {
            Log.i("GalvaRoOverlay", "OEM overlay probe denied");
            Reporter.event("tv_receiver_failed", "permission");
            Reporter.error("overlay_permission", permissionDenied);
            status = "TV izin vermedi";
            stopSelf();
        } catch (final Exception startupFailure) {
            Reporter.event("tv_receiver_failed", "startup");
            Reporter.error("receiver_startup", startupFailure);
            status = "Alıcı açılamadı: ".concat(startupFailure.getClass().getSimpleName());
            stopSelf();
        }
    }

    /**
     * Any intent other than the stop action is ignored; START_NOT_STICKY keeps the system from
     * recreating the service after it is killed.
     */
    @Override public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && "stop".equals(intent.getAction())) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override public final void onDestroy() {
        // Removing all callbacks first stops the refresh task and any pending overlay failure task
        // from running against a torn-down service.
        mainHandler.removeCallbacksAndMessages(null);
        final NanoHTTPD server = this.bridgeServer;
        if (server != null) {
            // Closes the server socket and open connections, then waits for the server thread.
            server.stop();
        }
        final View view = this.overlayView;
        // Checks attachment because the view can exist without being added when addView threw
        // during onCreate.
        if (view != null && view.isAttachedToWindow()) {
            windowManager.removeView(this.overlayView);
        }
        if (compatMode) {
            final CompatAccessibilityService service = AccessibilityState.activeService;
            if (service != null) service.clearCaptions();
        }
        current = null;
        // Startup failure messages beginning with "Alıcı", the denied probe ("TV izin vermedi"),
        // which MainActivity's probe reads after the service is gone, and any containing "izni",
        // stay visible after destroy.
        if (!status.startsWith("Alıcı") && !status.contains("izni") && !status.startsWith("TV izin")) {
            status = STATUS_STOPPED;
        }
        super.onDestroy();
    }
}
