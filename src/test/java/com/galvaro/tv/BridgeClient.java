/*
 * Sends one hand-built HTTP/1.1 request over a plain socket to port 8765 on the loopback address
 * and splits the raw reply into status code and body. post and pair are thin wrappers over call;
 * pair sends the service's current session code to /v1/session and returns the token that the
 * tests pass as a bearer token to later calls.
 */
package com.galvaro.tv;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.OutputStream;
import java.net.Socket;

/** Test helper: one raw HTTP request to the bridge on this machine; returns the status code and body. */
final class BridgeClient {
    static String[] call(final String method, final String path, final String token, final String origin,
            final String body) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 8765)) {
            // The five-second read timeout keeps a silent server from hanging the test forever.
            socket.setSoTimeout(5000);
            final byte[] bytes = body.getBytes(UTF_8);
            final OutputStream out = socket.getOutputStream();
            // Connection: close asks the server to end the stream after its reply, so readAllBytes
            // below returns once the whole response has arrived; Authorization and Origin are
            // written only when given.
            out.write((method + " " + path + " HTTP/1.1\r\nHost: 127.0.0.1:8765\r\nConnection: close\r\n"
                    + "Content-Length: " + bytes.length + "\r\n"
                    + (token == null ? "" : "Authorization: Bearer " + token + "\r\n")
                    + (origin == null ? "" : "Origin: " + origin + "\r\n") + "\r\n").getBytes(UTF_8));
            out.write(bytes);
            out.flush();
            final String response = new String(socket.getInputStream().readAllBytes(), UTF_8);
            // In a status line such as "HTTP/1.1 403 Forbidden", characters 9 to 11 are "403"; the
            // body is whatever follows the first blank line, which ends the headers.
            return new String[] {response.substring(9, 12), response.substring(response.indexOf("\r\n\r\n") + 4)};
        }
    }

    static String[] post(final String path, final String token, final String body) throws Exception {
        return call("POST", path, token, null, body);
    }

    /** Pairs with the code that the service shows and returns the token. */
    static String pair(final OverlayService service) throws Exception {
        final String[] reply = post("/v1/session", null, "{\"code\":\"" + service.sessionCode + "\"}");
        return new org.json.JSONObject(reply[1]).getString("token");
    }
}
