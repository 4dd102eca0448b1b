/*
 * Runs MainActivity at API 35 and drives it through its visible text. find walks the view tree for
 * a TextView by text prefix, menu opens the help list from the Yardım button and picks an item by
 * index, and click presses a dialog button; both run due main-looper tasks afterward. Robolectric
 * only queues service starts, so tests read that queue and create OverlayService themselves
 * through startReceiver. tearDown destroys that service and resets the static current instance,
 * the status and the overlay permission, all of which outlive a test.
 */
package com.galvaro.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs as a new user meets them: connect, help menu, reset, overlay permission. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private ServiceController<OverlayService> service;

    @After public void tearDown() {
        if (service != null) service.destroy();
        OverlayService.current = null;
        OverlayService.status = "Durduruldu";
        ShadowSettings.setCanDrawOverlays(false);
    }

    @Test public void launchStartsReceiverAndShowsCodeAndAddress() {
        final MainActivity activity = launch();
        assertStartedService();
        startReceiver();
        idle(1000);
        // After 1000 ms of looper time, the screen shows the running service's pairing code, its
        // address with port 8765 and the waiting status.
        assertEquals("Eşleşme kodu: " + OverlayService.current.sessionCode, text(activity, "Eşleşme kodu"));
        assertEquals("Adres: " + OverlayService.localAddresses() + ":8765", text(activity, "Adres"));
        assertEquals("Durum: Bağlantı bekleniyor", text(activity, "Durum"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test public void helpMenuOpensHelpHdmiTestConnectionAndNotificationSettings() {
        final MainActivity activity = launch();
        // Menu items by index: 0 help, 1 HDMI test, 2 connection, 3 notification settings. The
        // HDMI item only shows a toast while no receiver is running.
        menu(activity, 1);
        assertEquals("HDMI testi için önce alıcıyı başlatın (Bağlan)", ShadowToast.getTextOfLatestToast());
        startReceiver();

        menu(activity, 0);
        final Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        final HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertTrue(find(screen.getWindow().getDecorView(), "Uyumluluk modu").isFocusable());

        // The positive button starts the test: it marks pendingHdmi and sets hdmiTestUntil in the
        // future. The neutral button confirms it, which removes pendingHdmi and updates the
        // on-screen line.
        click(menu(activity, 1), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.getSharedPreferences("bridge", 0).getBoolean("pendingHdmi", false));
        assertTrue(OverlayService.current.hdmiTestUntil > SystemClock.elapsedRealtime());
        click(menu(activity, 1), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("HDMI testi: onaylandı", text(activity, "HDMI testi:"));
        assertFalse(activity.getSharedPreferences("bridge", 0).contains("pendingHdmi"));

        final AlertDialog connection = menu(activity, 2);
        // The connection dialog's message is the address with the port, and its neutral button
        // asks for OverlayService to be stopped.
        assertEquals(OverlayService.localAddresses() + ":8765", shadowOf(connection).getMessage().toString());
        click(connection, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        menu(activity, 3);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        // The receiver stops while the HDMI dialog is open: starting the test asks to connect.
        final AlertDialog hdmi = menu(activity, 1);
        service.destroy();
        service = null;
        click(hdmi, AlertDialog.BUTTON_POSITIVE);
        assertEquals("HDMI testi için önce alıcıyı başlatın (Bağlan)", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getSharedPreferences("bridge", 0).contains("pendingHdmi"));
    }

    @Test public void resetPairingRenewsTheRunningSessionOrStartsTheReceiver() {
        final MainActivity activity = launch();
        startReceiver();
        final OverlayService running = OverlayService.current;
        // Setting the token directly stands for a paired phone. Confirming the reset in two
        // dialogs clears it to "" and issues a new code on the same running service.
        running.pairedToken = "token";
        final String code = running.sessionCode;
        confirmReset(activity);
        assertEquals("", running.pairedToken);
        assertNotEquals(code, running.sessionCode);

        service.destroy();
        service = null;
        shadowOf(app).clearStartedServices();
        // With no receiver running, the same reset starts OverlayService instead.
        confirmReset(activity);
        assertStartedService();
    }

    @Test public void deniedProbeOpensPermissionScreenAndOffersRetryWhenItIsMissing() {
        // With activity checking on, Robolectric refuses startActivity for intents that no
        // activity resolves. Opening the permission screen therefore fails and the retry dialog
        // appears. Once checking is off, the retry goes through.
        shadowOf(app).checkActivities(true);
        final MainActivity activity = launch();
        // The probe's receiver is denied in onCreate and destroyed before the first poll.
        startReceiver();
        OverlayService.status = "TV izin vermedi";
        service.destroy();
        service = null;
        // The denied status is set before the service is gone, and a 500 ms idle lets the
        // activity's poll see it.
        idle(500);
        final AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("TV izni açılamadı", shadowOf(retry).getTitle().toString());

        shadowOf(app).checkActivities(false);
        click(retry, AlertDialog.BUTTON_POSITIVE);
        final Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, screen.getAction());
        // The permission screen is opened for this app's own package through a package: URI.
        assertEquals("package:" + activity.getPackageName(), screen.getDataString());
    }

    @Test public void permissionGrantedOnReturnStartsReceiver() {
        // The denial is already set at launch, so the first poll opens the permission screen.
        // Returning with the permission granted starts the receiver and removes the
        // overlayPermissionAttempted flag.
        OverlayService.status = "TV izin vermedi";
        final MainActivity activity = launch();
        idle(500);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        controller.pause();
        shadowOf(app).clearStartedServices();
        ShadowSettings.setCanDrawOverlays(true);
        controller.resume();
        idle(300);
        assertStartedService();
        assertFalse(activity.getSharedPreferences("bridge", 0).contains("overlayPermissionAttempted"));
    }

    @Test public void probeStopsPollingAtItsDeadline() {
        launch();
        // After 10 500 ms the probe has stopped polling, so a denial reported afterward opens no
        // screen.
        idle(10_500);
        OverlayService.status = "TV izin vermedi";
        idle(2000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private void startReceiver() {
        service = Robolectric.buildService(OverlayService.class).create();
    }

    private void assertStartedService() {
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void confirmReset(final MainActivity activity) {
        click(menu(activity, 2), AlertDialog.BUTTON_POSITIVE);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** Opens the help menu with the Yardım button, picks an item and returns the newest dialog. */
    private static AlertDialog menu(final MainActivity activity, final int which) {
        find(activity.getWindow().getDecorView(), "Yardım").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // idle(0) runs only the tasks that are already due, so the dialog opened by the click
        // exists when it is read.
        idle(0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(final AlertDialog dialog, final int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    private static void idle(final long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(final MainActivity activity, final String prefix) {
        return ((TextView) find(activity.getWindow().getDecorView(), prefix)).getText().toString();
    }

    /**
     * Depth-first search that returns the first match in child order, or null. text casts the
     * result directly, so callers must pass a prefix that is on screen.
     */
    private static View find(final View view, final String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }
}
