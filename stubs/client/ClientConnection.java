// Stand-in for Play services' client connection: remembers connect calls, connects to nothing.
package client;

import api.ApiClient;

/** A connection of one API client. */
public final class ClientConnection {
    public final ApiClient apiClient;
    public int connectCount;

    public ClientConnection(final ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public void connect() {
        connectCount++;
    }
}
