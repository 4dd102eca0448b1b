/*
 * Runs a real OverlayService under Robolectric and talks to it over its HTTP bridge on port 8765,
 * covering pairing and refusals, style checks and preview, the HDMI test gate before captions,
 * pairing that survives a restart, and shutdown. Each test pairs first and reuses the token it
 * gets. start grants the overlay permission before the service is created, and stop destroys the
 * service and revokes the permission. idle advances the main looper's clock, so posted view
 * updates and timeouts run without real waiting.
 */
package com.galvaro.tv;

import static com.galvaro.tv.BridgeClient.call;
import static com.galvaro.tv.BridgeClient.pair;
import static com.galvaro.tv.BridgeClient.post;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Base64;
import android.view.WindowManager;

import java.net.ConnectException;
import java.net.Socket;
import java.security.MessageDigest;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public final class BridgeTest {
    /**
     * A style the service accepts, placing the box from 10 to 90 percent of the screen width. The
     * style test replaces "80" with "95"; only the width holds "80", so the result is a style the
     * service rejects.
     */
    private static final String STYLE = "{\"left\":10,\"top\":70,\"width\":80,\"height\":20,\"font\":40,"
            + "\"opacity\":50,\"family\":\"serif\",\"bold\":true,\"foreground\":\"#FFFF00\",\"background\":\"#000000\"}";

    private ServiceController<OverlayService> controller;
    private OverlayService service;

    @Before
    public void start() {
        ShadowSettings.setCanDrawOverlays(true);
        controller = Robolectric.buildService(OverlayService.class).create();
        service = controller.get();
    }

    @After
    public void stop() {
        controller.destroy();
        ShadowSettings.setCanDrawOverlays(false);
        // status is static and outlives the service, so it is reset here to keep one test's final
        // state from leaking into the next test's first assertion.
        OverlayService.status = "Durduruldu";
    }

    /**
     * Moves Robolectric's main-looper clock forward by ms and runs every task due in that span,
     * with no real sleep.
     */
    private static void idle(final long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pairingAndRefusals() throws Exception {
        assertEquals("Bağlantı bekleniyor", OverlayService.status);
        assertEquals(8, service.sessionCode.length());
        // Five wrong codes are each refused with 401. The sixth attempt is refused with 403 and a
        // 30 s wait even though it carries the right code. Idling 30 001 ms moves past that wait,
        // so the pair call below succeeds.
        for (int i = 0; i < 5; i++) {
            assertEquals("401", post("/v1/session", null, "{\"code\":\"x\"}")[0]);
        }
        assertArrayEquals(new String[] {"403", "{\"error\":\"retry in 30s\"}"},
                post("/v1/session", null, "{\"code\":\"" + service.sessionCode + "\"}"));
        idle(30_001);
        final String code = service.sessionCode;
        final String token = pair(service);
        assertEquals(44, token.length());
        // The code is replaced once it has been used to pair, so the old code differs from the one
        // shown now.
        assertFalse("a new code after pairing", code.equals(service.sessionCode));
        assertEquals("Telefon bağlı", OverlayService.status);
        // Each refusal has its own status: GET gives 405, a missing or altered token 401, an
        // Origin header 403, an empty body 400 and an unknown path 404. The same token with "{}"
        // then gets 200.
        assertEquals("405", call("GET", "/v1/status", token, null, "")[0]);
        assertEquals("401", post("/v1/status", null, "{}")[0]);
        assertEquals("401", post("/v1/status", token + "x", "{}")[0]);
        assertEquals("403", call("POST", "/v1/status", token, "http://example.test", "{}")[0]);
        assertEquals("400", post("/v1/status", token, "")[0]);
        assertEquals("404", post("/v1/none", token, "{}")[0]);
        assertEquals("200", post("/v1/status", token, "{}")[0]);
    }

    @Test
    public void styleIsCheckedSavedAndShown() throws Exception {
        final String token = pair(service);
        assertEquals("400", post("/v1/style", token, "{\"style\":" + STYLE.replace("80", "95") + "}")[0]);
        // A rejected style must leave nothing under captionStyle in the bridge preferences.
        assertFalse(service.getSharedPreferences("bridge", 0).contains("captionStyle"));
        final String[] saved = post("/v1/style", token, "{\"style\":" + STYLE + ",\"preview\":true}");
        assertEquals("200", saved[0]);
        assertEquals("serif", new JSONObject(saved[1]).getJSONObject("style").getString("family"));
        // The overlay is updated through a task on the main looper, so the view is read only after
        // a short idle.
        idle(100);
        final WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.overlayView.getLayoutParams();
        final int width = service.getResources().getDisplayMetrics().widthPixels;
        // Worked example: with a screen 1080 px wide, width 80 gives 864 px and left 10 gives an x
        // of 108 px.
        assertEquals((int) (width * 0.8), params.width);
        assertEquals((int) (width * 0.1), params.x);
        assertEquals("Türkçe altyazı\nIşık, görüş, özgürlük", service.overlayView.text);
        assertEquals("test", service.overlayView.provider);
        assertEquals("Altyazı görünümü önizleniyor", OverlayService.status);
        final Canvas canvas = new Canvas();
        service.overlayView.draw(canvas);
        // Text event 0 is the provider label and event 2 is the second caption line. The font
        // value 40 is scaled by display density, so at density 1.0 the text size is 40.0.
        assertEquals("test", shadowOf(canvas).getDrawnTextEvent(0).text);
        assertEquals("Işık, görüş, özgürlük", shadowOf(canvas).getDrawnTextEvent(2).text);
        assertEquals(40 * service.getResources().getDisplayMetrics().density,
                shadowOf(canvas).getDrawnTextEvent(2).paint.getTextSize(), 0.01);
        // Turning preview off clears the sample text from the overlay.
        assertEquals("200", post("/v1/style", token, "{\"preview\":false}")[0]);
        idle(100);
        assertEquals("", service.overlayView.text);
    }

    @Test
    public void hdmiTestThenCaptions() throws Exception {
        final String token = pair(service);
        final String caption = "{\"sequence\":1,\"ttlMs\":1000,\"provider\":\"apple\",\"text\":\"Merhaba\\ndünya\"}";
        // Captions are refused with 403 until the HDMI test is confirmed, and a confirm before any
        // start is a 400.
        assertEquals("403", post("/v1/caption", token, caption)[0]);
        assertEquals("400", post("/v1/test", token, "{\"action\":\"confirm\",\"visible\":true}")[0]);
        assertEquals("200", post("/v1/test", token, "{\"action\":\"start\"}")[0]);
        idle(100);
        assertEquals("TV altyazı testi\nTürkçe: ı İ ş Ş ğ Ğ ç Ç ö Ö ü Ü", service.overlayView.text);
        assertEquals("HDMI testi açık", OverlayService.status);
        assertEquals("200", post("/v1/test", token, "{\"action\":\"confirm\",\"visible\":true}")[0]);
        // The confirmation is kept as hdmi in the bridge preferences, which lets captions through
        // from then on.
        assertTrue(service.getSharedPreferences("bridge", 0).getBoolean("hdmi", false));
        assertEquals("200", post("/v1/caption", token, caption)[0]);
        // Sending sequence 1 a second time, sequence 2 with ttlMs 0, or the unknown provider
        // "other" each give 400; the text stays that of the one accepted caption.
        assertEquals("400", post("/v1/caption", token, caption)[0]);
        assertEquals("400", post("/v1/caption", token, caption.replace("1,\"ttlMs\":1000", "2,\"ttlMs\":0"))[0]);
        assertEquals("400", post("/v1/caption", token, caption.replace("apple", "other"))[0]);
        idle(100);
        assertEquals("Merhaba\ndünya", service.overlayView.text);
        assertEquals("apple", service.overlayView.provider);
        final JSONObject status = new JSONObject(post("/v1/status", token, "{}")[1]);
        // The status reply reports the shown caption as an unwrapped Base64 SHA-256 of its UTF-8
        // bytes, along with the count of accepted captions.
        assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                .digest("Merhaba\ndünya".getBytes(UTF_8)), Base64.NO_WRAP), status.getString("captionSha256"));
        assertEquals(1, status.getInt("receivedCaptions"));
        // With ttlMs 1000, a further 1000 ms of looper time clears the caption. resume then
        // reports 2, one past the last accepted sequence.
        idle(1000);
        assertEquals("", service.overlayView.text);
        assertEquals(2, new JSONObject(post("/v1/resume", token, "{}")[1]).getInt("nextSequence"));
    }

    @Test
    public void pairingSurvivesRestartAndStopClosesPort() throws Exception {
        final String token = pair(service);
        controller.destroy();
        controller = Robolectric.buildService(OverlayService.class).create();
        service = controller.get();
        // The token still works on a freshly created service, so the pairing is kept across
        // service instances and not only in memory.
        assertEquals("200", post("/v1/status", token, "{}")[0]);
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification's first action sends an intent to the service. Delivering
        // that intent through startCommand makes the service stop itself. After destroy,
        // connecting to the port must be refused.
        notification.actions[0].actionIntent.send();
        final Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        controller.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertEquals("Durduruldu", OverlayService.status);
        try (Socket socket = new Socket("127.0.0.1", 8765)) {
            throw new AssertionError("port 8765 still open");
        } catch (final ConnectException closed) {
            // expected
        }
        // A live controller is created again so the destroy in stop has a service to act on.
        controller = Robolectric.buildService(OverlayService.class).create();
    }

    @Test
    public void revokedOverlayPermissionStopsTheReceiver() throws Exception {
        final String token = pair(service);
        // Revoking the overlay permission while paired makes the next request fail with 403. After
        // a short idle the status contains "izni" and the service has stopped itself.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals("403", post("/v1/status", token, "{}")[0]);
        idle(100);
        assertTrue(OverlayService.status.contains("izni"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
