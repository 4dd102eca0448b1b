// Stand-in for Play services measurement's connector task (kind 0 reconnects): connects its connector.
package app.measurement;

/** Reconnects the connector when run; 0 is the only kind callers use. */
public final class ConnectorTask implements Runnable {
    private final ServiceConnector connector;

    public ConnectorTask(final ServiceConnector connector, final int kind) {
        this.connector = connector;
    }

    @Override
    public void run() {
        connector.connect();
    }
}
