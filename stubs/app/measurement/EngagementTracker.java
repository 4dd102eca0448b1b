// Stand-in for Play services measurement's engagement tracker: keeps each recorded elapsed time.
package app.measurement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Recorded elapsed times in call order, and the delayed task recording would otherwise wait for. */
public final class EngagementTracker {
    public final List<Long> recorded = new CopyOnWriteArrayList<>();
    public final ScheduledTask delayedTask = new ScheduledTask();

    public void record(final boolean forced, final boolean scheduled, final long elapsedMillis) {
        recorded.add(elapsedMillis);
    }
}
