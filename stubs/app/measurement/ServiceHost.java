// Stand-in for Play services measurement's service host: builds and holds the measurement components.
package app.measurement;

import android.content.Context;

/** Holds the components the measurement tasks reach through it; the facade and connector start initialized. */
public final class ServiceHost {
    public final Context context;
    public final Logger log = new Logger();
    public final Worker worker = new Worker();
    public final Clock clock = new Clock();
    public final Config config = new Config();
    public final UploadScheduler uploadScheduler = new UploadScheduler();
    public final PersistedState state;
    public final Utils utils;
    public final AnalyticsFacade facade;
    private final ServiceConnector connector;

    public ServiceHost(final Context context) {
        this.context = context;
        this.state = new PersistedState(context);
        this.utils = new Utils(this);
        this.facade = new AnalyticsFacade(this);
        this.connector = new ServiceConnector(this);
        facade.initialize();
        connector.initialize();
    }

    public ServiceConnector getConnector() {
        return connector;
    }

    public static void requireInitialized(final Object component) {
        requireNonNull(component);
    }

    public static void requireActive(final Object component) {
        requireNonNull(component);
    }

    public static void requirePresent(final Object component) {
        requireNonNull(component);
    }

    public static void requireNonNull(final Object component) {
        if (component == null) {
            throw new IllegalStateException("component missing");
        }
    }
}
