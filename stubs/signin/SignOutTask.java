// Stand-in for Play services sign-in's sign-out task: points at the connection to drop.
package signin;

import client.ClientConnection;

/** Sign-out of one connection. */
public final class SignOutTask {
    public final ClientConnection connection;

    public SignOutTask(final ClientConnection connection) {
        this.connection = connection;
    }
}
