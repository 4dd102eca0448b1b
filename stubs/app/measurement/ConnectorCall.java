// Stand-in for Play services measurement's remote call: the app info and kind sent to the service.
package app.measurement;

/** A call queued on a connector. */
public final class ConnectorCall {
    public final AppInfo appInfo;
    public final int kind;

    public ConnectorCall(final ServiceConnector connector, final AppInfo appInfo, final int kind) {
        this.appInfo = appInfo;
        this.kind = kind;
    }
}
