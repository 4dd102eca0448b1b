// Stand-in for Play services' client handler: holds the callbacks results go to.
package client;

/** Delivers results to its callbacks. */
public final class ClientHandler {
    public final ClientCallback callbacks;

    public ClientHandler(final ClientCallback callbacks) {
        this.callbacks = callbacks;
    }
}
