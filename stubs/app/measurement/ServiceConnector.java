// Stand-in for Play services measurement's service connector: keeps disconnects, connects and queued calls.
package app.measurement;

import android.content.ComponentName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Connects to nothing; each call leaves a readable trace. */
public final class ServiceConnector extends HostComponent {
    public boolean remoteEnabled;
    public ComponentName disconnected;
    public int connectCount;
    public final List<ConnectorCall> queued = new CopyOnWriteArrayList<>();

    ServiceConnector(final ServiceHost host) {
        super(host);
    }

    public boolean isRemoteEnabled() {
        return remoteEnabled;
    }

    public void onDisconnected(final ComponentName component) {
        disconnected = component;
    }

    public void connect() {
        connectCount++;
    }

    public AppInfo buildAppInfo(final boolean background) {
        return new AppInfo(host.context.getPackageName());
    }

    public void enqueue(final ConnectorCall call) {
        queued.add(call);
    }
}
