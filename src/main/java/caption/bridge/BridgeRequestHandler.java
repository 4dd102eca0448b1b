/*
 * Runs a local HTTP server on port 8765 that takes JSON POST requests from a paired phone and
 * applies them to the shared OverlayService state. Each request passes the same gates in order:
 * local origin, POST method, overlay readiness, a body of 1 to 8192 bytes, then a second readiness
 * check once the service lock is held. /v1/session exchanges a pairing code for a random bearer
 * token. Every other route needs that token, unexpired, in the Authorization header. Routing runs
 * while holding the service monitor, so counters, token, deadlines and caption state are changed
 * by one request at a time, and any exception thrown during handling becomes a generic 400.
 */
package caption.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Base64;

import androidx.activity.OverlayTask;

import com.galvaro.tv.OverlayService;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import session.RequestOrigin;

import telemetry.Reporter;

import org.json.JSONArray;
import org.json.JSONObject;

/** Local-only protocol handler for the paired phone. */
public final class BridgeRequestHandler extends NanoHTTPD {
    /**
     * Its monitor serializes routing, and its pairing counters, token and deadlines are read and
     * written directly here.
     */
    public final OverlayService service;

    public BridgeRequestHandler(final OverlayService service) {
        // The fixed port is also the one the connection dialog shows next to the local addresses.
        super(8765);
        this.service = service;
    }

    @Override
    public Response serve(final IHTTPSession request) {
        try {
            // The origin decision combines the peer IP with the Host and Origin headers, looked up
            // by lowercase keys.
            if (!RequestOrigin.isLocal(request.getRemoteIpAddress(),
                    request.getHeaders().get("host"),
                    request.getHeaders().get("origin"))) {
                return jsonResponse(Response.Status.FORBIDDEN, "{\"error\":\"local app requests only\"}");
            }
            if (request.getMethod() != Method.POST) {
                return jsonResponse(Response.Status.METHOD_NOT_ALLOWED, "{\"error\":\"POST required\"}");
            }
            // Checked before the body is read, so a revoked permission is reported without
            // parsing; it is checked again once the service lock is held, because it may have
            // changed meanwhile.
            if (!OverlayService.isOverlayReady(service)) {
                return jsonResponse(
                        Response.Status.FORBIDDEN,
                        "{\"error\":\"overlay permission revoked\"}");
            }
            // A missing Content-Length counts as 0 and is rejected. A non-numeric value throws
            // NumberFormatException and ends in the generic 400.
            int length = Integer.parseInt(request.getHeaders().getOrDefault("content-length", "0"));
            if (length <= 0 || length > 8192)
                return jsonResponse(Response.Status.BAD_REQUEST, "{\"error\":\"body size\"}");
            byte[] bytes = new byte[length];
            // A single read may return fewer bytes than asked, so the loop continues until exactly
            // length bytes are buffered. End of stream before that throws and gives the generic
            // 400.
            for (int offset = 0; offset < length;) {
                int read = request.getInputStream().read(bytes, offset, length - offset);
                if (read < 0) throw new IOException();
                offset += read;
            }
            // Malformed JSON throws here and is answered by the catch-all 400.
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            synchronized (service) {
                if (!OverlayService.isOverlayReady(service)) {
                    return jsonResponse(
                            Response.Status.FORBIDDEN,
                            "{\"error\":\"overlay permission revoked\"}");
                }
                // elapsedRealtime is monotonic, so every deadline compared below (probeDeadline,
                // pairedUntil, hdmiTestUntil, previewUntil, expiresAt) must be on this clock.
                long now = SystemClock.elapsedRealtime();
                if ("/v1/session".equals(request.getUri())) {
                    // attemptWindowStart holds the start of a 30 s window. For example, five failed
                    // codes within 30 s block further attempts until 30 s after the window start,
                    // when the count resets.
                    if (now - service.attemptWindowStart > 30_000L) {
                        service.pairingAttempts = 0;
                        service.attemptWindowStart = now;
                    }
                    // This check comes before the code comparison, so once five failures are
                    // counted even a correct code is refused, and refused requests add nothing to
                    // the count.
                    if (service.pairingAttempts >= 5) {
                        return jsonResponse(Response.Status.FORBIDDEN, "{\"error\":\"retry in 30s\"}");
                    }
                    // MessageDigest.isEqual takes the same time wherever the bytes differ, and
                    // optString turns a missing code into an empty string. A code sent at or after
                    // probeDeadline fails even when it matches, and it still counts as an attempt.
                    if (now >= service.probeDeadline || !MessageDigest.isEqual(
                            service.sessionCode.getBytes(StandardCharsets.UTF_8),
                            json.optString("code").getBytes(StandardCharsets.UTF_8))) {
                        service.pairingAttempts++;
                        return jsonResponse(Response.Status.UNAUTHORIZED, "{\"error\":\"pairing code\"}");
                    }
                    // 32 random bytes in URL-safe Base64 without line wrapping give a 44-character
                    // token, since 11 groups of 3 bytes make 44 characters and the last one is
                    // padding.
                    byte[] tokenBytes = new byte[32];
                    new SecureRandom().nextBytes(tokenBytes);
                    service.pairedToken =
                            Base64.encodeToString(
                                    tokenBytes, Base64.URL_SAFE | Base64.NO_WRAP);
                    OverlayService.storePairing(service, now);
                    // Clears the caption state under the pairing's own lock. A lastSequence of -1
                    // makes /v1/resume report 0 as the next sequence, and an expiresAt of 0 makes
                    // old text count as expired in /v1/status.
                    synchronized (service.pairing) {
                        service.pairing.lastSequence = -1;
                        service.pairing.expiresAt = 0;
                        service.pairing.text = "";
                    }
                    // Every successful authenticated route also sets lastUpdateTime and the status
                    // text, marking the phone as active.
                    service.lastUpdateTime = now;
                    OverlayService.status = "Telefon bağlı";
                    Reporter.event(
                            "tv_pairing_finished",
                            "success");
                    service.resetSession(false);
                    // hdmiConfirmed is read from the "hdmi" key in the "bridge" preferences, which
                    // the /v1/test confirm action writes.
                    return jsonResponse(
                            Response.Status.OK,
                            new JSONObject()
                                    .put("token", service.pairedToken)
                                    .put("protocol", 1)
                                    .put(
                                            "providers",
                                            OverlayService.supportedProviders(service))
                                    .put("capabilities", new JSONArray().put("style.textOpacity"))
                                    .put("hdmiConfirmed",
                                            service.getSharedPreferences("bridge", Context.MODE_PRIVATE)
                                                    .getBoolean("hdmi", false))
                                    .toString());
                }
                String authorization =
                        request.getHeaders().getOrDefault("authorization", "");
                // An empty token, or a time at or past pairedUntil, is rejected before any
                // comparison. The header must be exactly "Bearer " followed by the token, and it
                // is compared in constant time.
                if (service.pairedToken.isEmpty()
                        || now >= service.pairedUntil
                        || !MessageDigest.isEqual(
                        ("Bearer " + service.pairedToken).getBytes(StandardCharsets.UTF_8),
                        authorization.getBytes(StandardCharsets.UTF_8))) {
                    return jsonResponse(Response.Status.UNAUTHORIZED, "{\"error\":\"session\"}");
                }
                if ("/v1/style".equals(request.getUri())) {
                    SharedPreferences preferences =
                            service.getSharedPreferences("bridge", Context.MODE_PRIVATE);
                    // style and preview are independent optional fields. A request with neither
                    // just returns the stored style, and an invalid style throws inside fromJson
                    // before anything is saved.
                    if (json.has("style")) {
                        CaptionStyle style =
                                CaptionStyle.fromJson(
                                        json.getJSONObject("style"));
                        // Stores the normalized output of toJson, so load validates it again
                        // through fromJson when it reads it back.
                        preferences.edit()
                                .putString("captionStyle",
                                        style.toJson().toString())
                                .apply();
                        // The overlay update is posted to the service's main handler instead of
                        // touching the overlay from this server thread.
                        service.mainHandler.post(
                                new OverlayTask(6, this));
                    }
                    if (json.has("preview")) {
                        // true opens a 30 000 ms preview window starting now, and false sets it to
                        // 0, which ends it.
                        service.previewUntil =
                                json.getBoolean("preview") ? now + 30_000L : 0;
                    }
                    // The style is read back through load, so the reply shows what was stored, or
                    // the defaults if nothing valid is stored.
                    return jsonResponse(
                            Response.Status.OK,
                            new JSONObject()
                                    .put("style",
                                            CaptionStyle.load(preferences).toJson())
                                    .put(
                                            "providers",
                                            OverlayService.supportedProviders(service))
                                    .put("capabilities", new JSONArray().put("style.textOpacity"))
                                    .toString());
                }
                // Resume keeps the token and the sequence counter but drops the current text. For
                // example, a lastSequence of 41 gives nextSequence 42, and right after pairing -1
                // gives 0.
                if ("/v1/resume".equals(request.getUri())) {
                    OverlayService.storePairing(service, now);
                    long next;
                    synchronized (service.pairing) {
                        service.pairing.expiresAt = 0;
                        service.pairing.text = "";
                        next = service.pairing.lastSequence + 1;
                    }
                    service.lastUpdateTime = now;
                    OverlayService.status = "Telefon bağlı";
                    return jsonResponse(
                            Response.Status.OK,
                            new JSONObject()
                                    .put("nextSequence", next)
                                    .put(
                                            "providers",
                                            OverlayService.supportedProviders(service))
                                    .put("capabilities", new JSONArray().put("style.textOpacity"))
                                    .put("hdmiConfirmed",
                                            service.getSharedPreferences("bridge", Context.MODE_PRIVATE)
                                                    .getBoolean("hdmi", false))
                                    .toString());
                }
                // /v1/status and /v1/test share one reply; /v1/test applies its action first.
                if ("/v1/status".equals(request.getUri()) || "/v1/test".equals(request.getUri())) {
                    SharedPreferences preferences =
                            service.getSharedPreferences("bridge", Context.MODE_PRIVATE);
                    if ("/v1/test".equals(request.getUri())) {
                        String action = json.optString("action");
                        if ("start".equals(action)) {
                            service.hdmiTestUntil = SystemClock.elapsedRealtime() + 180_000L;
                        } else if ("confirm".equals(action)) {
                            // Confirm only counts inside the 3-minute window. "visible" is
                            // required, and a missing value throws into the generic 400; the
                            // result is stored, pendingHdmi is cleared and the window closes.
                            if (now >= service.hdmiTestUntil) {
                                return jsonResponse(
                                        Response.Status.BAD_REQUEST, "{\"error\":\"test expired\"}");
                            }
                            preferences
                                    .edit()
                                    .putBoolean("hdmi", json.getBoolean("visible"))
                                    .putBoolean("pendingHdmi", false)
                                    .apply();
                            service.hdmiTestUntil = 0;
                        } else {
                            return jsonResponse(Response.Status.BAD_REQUEST, "{\"error\":\"test action\"}");
                        }
                    }
                    service.lastUpdateTime = now;
                    OverlayService.status = "Telefon bağlı";
                    // The phone gets a SHA-256 of the caption now on screen instead of the text
                    // itself, and expired text is hashed as the empty string.
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    String caption;
                    synchronized (service.pairing) {
                        caption = now < service.pairing.expiresAt ? service.pairing.text : "";
                    }
                    String hash =
                            Base64.encodeToString(
                                    digest.digest(caption.getBytes(StandardCharsets.UTF_8)),
                                    Base64.NO_WRAP);
                    // testRemainingMs is clamped at 0 once the window has passed; for example, an
                    // hdmiTestUntil of 0 gives 0.
                    return jsonResponse(Response.Status.OK, new JSONObject()
                            .put("captionSha256", hash)
                            .put("hdmiConfirmed", preferences.getBoolean("hdmi", false))
                            .put("providers", OverlayService.supportedProviders(service))
                            .put("capabilities", new JSONArray().put("style.textOpacity"))
                            .put("provider", service.provider)
                            .put("receivedCaptions", service.receivedCaptions)
                            .put("testRemainingMs", Math.max(0, service.hdmiTestUntil - now))
                            .toString());
                }
                // Unknown paths return 404 only after authentication, so without a valid token
                // they return 401.
                if (!"/v1/caption".equals(request.getUri())) {
                    return jsonResponse(Response.Status.NOT_FOUND, "{\"error\":\"route\"}");
                }
                // Captions are refused until the HDMI check has been confirmed as visible.
                if (!service.getSharedPreferences("bridge", Context.MODE_PRIVATE).getBoolean("hdmi", false)) {
                    return jsonResponse(Response.Status.FORBIDDEN, "{\"error\":\"HDMI test required\"}");
                }
                Object rawProvider = json.opt("provider");
                // A missing provider defaults to google. A non-string value, JSON null (which opt
                // returns as JSONObject.NULL rather than null) or any other string becomes null
                // and is rejected.
                String provider =
                        rawProvider == null
                                ? "google"
                                : rawProvider instanceof String
                                && ("google".equals(rawProvider)
                                || "apple".equals(rawProvider)
                                || "ai".equals(rawProvider))
                                ? (String) rawProvider
                                : null;
                if (provider == null) {
                    return jsonResponse(Response.Status.BAD_REQUEST, "{\"error\":\"provider\"}");
                }
                // sequence, ttlMs and text are required, and a missing one throws into the generic
                // 400; accept decides whether the caption is taken.
                if (!service.pairing.accept(
                        json.getLong("sequence"),
                        json.getLong("ttlMs"),
                        now,
                        json.getString("text"))) {
                    return jsonResponse(Response.Status.BAD_REQUEST, "{\"error\":\"invalid or stale caption\"}");
                }
                // Provider and counters change only after accept has taken the caption.
                service.provider = provider;
                service.receivedCaptions++;
                service.lastUpdateTime = now;
                OverlayService.status = "Telefon bağlı";
                return jsonResponse(Response.Status.OK, "{\"ok\":true}");
            }
        } catch (Exception ignored) {
            // Every failure, from a bad number or bad JSON to a rejected style, gets the same 400
            // with no detail.
            return jsonResponse(Response.Status.BAD_REQUEST, "{\"error\":\"invalid request\"}");
        }
    }

    /**
     * An OK reply becomes a 403 if the overlay stopped being ready during handling. The recursive
     * call passes FORBIDDEN, so it ends after one step.
     */
    public Response jsonResponse(final Response.Status status, final String body) {
        if (status == Response.Status.OK
                && !OverlayService.isOverlayReady(service)) {
            return jsonResponse(
                    Response.Status.FORBIDDEN, "{\"error\":\"overlay permission revoked\"}");
        }
        Response response =
                NanoHTTPD.newFixedLengthResponse(
                        status,
                        "application/json; charset=utf-8",
                        body);
        // no-store keeps clients and intermediaries from caching replies that carry the token and
        // status.
        response.addHeader("Cache-Control", "no-store");
        return response;
    }
}
