// Stand-in for Play services' GoogleApiClient: keeps the reason it was disconnected with.
package api;

/** An API client; null reason means still connected. */
public final class ApiClient {
    public String disconnectReason;

    public void disconnect(final String reason) {
        disconnectReason = reason;
    }
}
