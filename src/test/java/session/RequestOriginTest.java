/*
 * Checks RequestOrigin.isLocal on peer address, Host header and Origin. Private, link-local and
 * loopback peers pass with an IP-literal or absent host and no Origin. A public peer, a named host
 * or any Origin fails.
 */
package session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public final class RequestOriginTest {
    @Test
    public void onlyLocalPeersWithoutOriginAndWithIpHosts() {
        assertTrue(RequestOrigin.isLocal("192.168.1.20", "192.168.1.5:8765", null));
        assertTrue(RequestOrigin.isLocal("fe80::1", "[fe80::2]:8765", null));
        assertTrue(RequestOrigin.isLocal("127.0.0.1", null, null));
        assertFalse(RequestOrigin.isLocal("8.8.8.8", "192.168.1.5:8765", null));
        assertFalse(RequestOrigin.isLocal("192.168.1.20", "tv.example:8765", null));
        assertFalse(RequestOrigin.isLocal("192.168.1.20", "192.168.1.5:8765", "http://192.168.1.5"));
    }
}
