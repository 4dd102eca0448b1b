/*
 * Covers compatibility mode, where a CompatAccessibilityService is already connected and
 * registered in AccessibilityState when OverlayService is created. In that mode the receiver shows
 * captions in the accessibility service's overlay view instead of its own. connect creates and
 * connects such a service, and stop clears the static active service and status so that later
 * tests start from none.
 */
package com.galvaro.tv;

import static com.galvaro.tv.BridgeClient.pair;
import static com.galvaro.tv.BridgeClient.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import accessibility.AccessibilityState;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public final class CompatModeTest {
    private ServiceController<OverlayService> receiver;

    @After
    public void stop() {
        if (receiver != null) receiver.destroy();
        AccessibilityState.activeService = null;
        OverlayService.status = "Durduruldu";
    }

    private static CompatAccessibilityService connect() {
        final CompatAccessibilityService service =
                Robolectric.buildService(CompatAccessibilityService.class).create().get();
        service.onServiceConnected();
        return service;
    }

    private static void idle(final long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void captionsGoThroughTheAccessibilityWindow() throws Exception {
        CompatAccessibilityService accessibility = connect();
        receiver = Robolectric.buildService(OverlayService.class).create();
        final OverlayService service = receiver.get();
        assertTrue(service.compatMode);
        assertEquals(3, service.overlayState.mode);
        final String token = pair(service);
        // Setting hdmi directly skips the HDMI test, so the caption below is accepted at once.
        service.getSharedPreferences("bridge", 0).edit().putBoolean("hdmi", true).apply();
        assertEquals("200", post("/v1/caption", token, "{\"sequence\":1,\"ttlMs\":60000,\"text\":\"Selam\"}")[0]);
        idle(100);
        assertEquals("Selam", accessibility.overlayView.text);

        // After an unbind, the status shows that the receiver is waiting for the layer to
        // reconnect. A new connection within 100 ms gets the caption that is still showing.
        accessibility.onUnbind(new Intent());
        idle(100);
        assertEquals("Uyumluluk katmanı yeniden bağlanıyor", OverlayService.status);
        accessibility = connect();
        idle(100);
        assertEquals("Selam", accessibility.overlayView.text);

        // This time no reconnect follows. After 5100 ms unbound the status reports the permission
        // as closed, and the receiver has stopped itself.
        accessibility.onUnbind(new Intent());
        idle(5100);
        assertEquals("Uyumluluk izni kapatıldı", OverlayService.status);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stopClearsTheAccessibilityView() {
        final CompatAccessibilityService accessibility = connect();
        receiver = Robolectric.buildService(OverlayService.class).create();
        idle(100);
        assertTrue(accessibility.overlayView.isAttachedToWindow());
        // Destroying the receiver detaches the accessibility service's view and drops it, leaving
        // overlayView null.
        receiver.destroy();
        receiver = null;
        assertNull(accessibility.overlayView);
    }
}
