// Stand-in for Play services measurement's analytics facade: records the tasks run for it.
package app.measurement;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Holds the pending trigger; each FacadeTask that runs adds its kind to {@link #tasksRun}. */
public final class AnalyticsFacade extends HostComponent {
    public PendingTrigger pendingTrigger;
    public final BlockingQueue<Integer> tasksRun = new LinkedBlockingQueue<>();

    AnalyticsFacade(final ServiceHost host) {
        super(host);
    }
}
