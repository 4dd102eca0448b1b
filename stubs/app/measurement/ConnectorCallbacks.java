// Stand-in for Play services measurement's connection callbacks: point at their connector.
package app.measurement;

/** Callbacks of one connector. */
public final class ConnectorCallbacks {
    public final ServiceConnector connector;

    public ConnectorCallbacks(final ServiceConnector connector) {
        this.connector = connector;
    }
}
