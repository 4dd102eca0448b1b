// Stand-in for Play services measurement's upload controller: holds the upload components and counts them.
package app.measurement;

import java.util.concurrent.atomic.AtomicBoolean;

/** Components are set by TaskRunnable kind 5; processPending only counts its calls. */
public final class UploadController {
    public final ServiceHost host;
    public final ConfigSource configSource;
    public UploadHelper helper;
    public MeasurementStore store;
    public UploadState uploadState;
    public UploadFilter filter;
    public UploadPolicy policy;
    public UploadSession session;
    public UploadTrigger trigger;
    public int expectedCount;
    public int initializedCount;
    public int processedCount;
    public final AtomicBoolean fullyInitialized = new AtomicBoolean();

    public UploadController(final ServiceHost host, final ConfigSource configSource) {
        this.host = host;
        this.configSource = configSource;
    }

    public Worker getWorker() {
        return host.worker;
    }

    public Config getConfig() {
        return host.config;
    }

    public Logger getLog() {
        return host.log;
    }

    public Clock getClock() {
        return host.clock;
    }

    public void processPending() {
        processedCount++;
    }

    public static void checkComponent(final UploadComponent component) {
        if (component == null || !component.initialized) {
            throw new IllegalStateException("upload component not ready");
        }
    }
}
