/*
 * A static check that decides whether a request may be served, from the peer address string and
 * the Host and Origin header values. Each failed check returns false early, and any parse failure
 * of the peer address also gives false.
 */
package session;

import java.net.InetAddress;

/**
 * Lets in only requests from this network that no web page made: a loopback, site-local or
 * link-local peer, no Origin header, and a Host header that is absent or an IP literal.
 */
public final class RequestOrigin {
    public static boolean isLocal(final String remoteAddress, final String host, final String origin) {
        // Any Origin header, even an empty one, rejects the request. Browsers send it on
        // cross-origin requests.
        if (origin != null) return false;
        // Host names are refused before any look-up, so only IP literals reach getByName.
        if (host != null && !host.matches("(\\d{1,3}(\\.\\d{1,3}){3}|\\[[0-9A-Fa-f:.%]+\\])(:\\d+)?")) {
            return false;
        }
        try {
            final InetAddress remote = InetAddress.getByName(remoteAddress);
            // For IPv4, site-local means 10/8, 172.16/12 and 192.168/16, and link-local means
            // 169.254/16.
            return remote.isLoopbackAddress() || remote.isSiteLocalAddress() || remote.isLinkLocalAddress();
        } catch (final Exception notAnAddress) {
            return false;
        }
    }
}
