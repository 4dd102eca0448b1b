/*
 * Each pass of the loop turns the shadow application's queues of started and stopped services into
 * real service lifecycles, keeping one controller per service class name. It then advances the
 * main looper by 20 ms and sleeps 20 ms, so looper time roughly follows wall time. The printed
 * values come from OverlayService's static status and current instance and from
 * AccessibilityState. When compat mode is on and an accessibility service is active, its view
 * supplies the caption.
 */
package com.galvaro.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import accessibility.AccessibilityState;

import bridge.CaptionOverlayView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The app's start, not a test: plays the TV's part under Robolectric, which creates
 * GalvaRoTvApplication from the manifest. It launches MainActivity as the launcher would, creates
 * and destroys the services that the app starts and stops, runs the main looper in real time for
 * launch.seconds, and prints the status, pairing code, address and caption when they change. Its
 * name matches no test pattern, so the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public final class Launcher {
    @Test
    public void run() throws Exception {
        final ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory("android.intent.category.LEANBACK_LAUNCHER")).setup();
        final String[] labels = {"durum", "kod", "adres", "altyazı"};
        final String[] shown = new String[labels.length];
        // The run length comes from the launch.seconds system property, in seconds; the default of
        // 300 gives an end 300 000 ms from now.
        final long end = System.currentTimeMillis() + Long.getLong("launch.seconds", 300L) * 1000L;
        while (System.currentTimeMillis() < end) {
            for (Intent intent; (intent = host.getNextStartedService()) != null; ) {
                final String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> controller = services.get(name);
                // A service that already has a controller only gets another startCommand, so a
                // repeated start reaches the same instance instead of creating a second one.
                if (controller == null) {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            }
            // A stop request destroys that service's controller and forgets it; a stop for a
            // service never created is ignored.
            for (Intent intent; (intent = host.getNextStoppedService()) != null; ) {
                final ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
                if (controller != null) controller.destroy();
            }
            // destroy returns the controller itself, so the null check always passes. This
            // predicate destroys every service that stopped itself and removes it from the map in
            // the same step.
            services.values().removeIf(controller ->
                    shadowOf(controller.get()).isStoppedBySelf() && controller.destroy() != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            final OverlayService service = OverlayService.current;
            final CompatAccessibilityService compat = AccessibilityState.activeService;
            final CaptionOverlayView view = service == null ? null
                    : service.compatMode && compat != null ? compat.overlayView : service.overlayView;
            final String[] now = {OverlayService.status, service == null ? "-" : service.sessionCode,
                    OverlayService.localAddresses() + ":8765", view == null ? "" : view.text};
            // Only changed values are printed. shown starts out as nulls, so the first pass prints
            // all four.
            for (int i = 0; i < labels.length; i++) {
                if (!now[i].equals(shown[i])) System.out.println(labels[i] + ": " + now[i]);
                shown[i] = now[i];
            }
        }
        // Services still running when the time is up are destroyed before the run ends.
        services.values().forEach(ServiceController::destroy);
    }
}
