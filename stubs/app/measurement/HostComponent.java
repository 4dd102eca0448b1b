// Stand-in for Play services measurement's component base: keeps the host and an initialized flag.
package app.measurement;

/** Base of the components that run on the host's worker. */
public abstract class HostComponent {
    public final ServiceHost host;
    boolean initialized;

    HostComponent(final ServiceHost host) {
        this.host = host;
    }

    public void initialize() {
        initialized = true;
    }

    public final void checkOnWorkerThread() {
        host.worker.checkOnWorkerThread();
    }

    public final void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }
}
