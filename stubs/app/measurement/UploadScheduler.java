// Stand-in for Play services measurement's upload scheduler: keeps each requested delay, schedules nothing.
package app.measurement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Each scheduled delay, in millis, in call order. */
public final class UploadScheduler {
    public final List<Long> delays = new CopyOnWriteArrayList<>();

    public void schedule(final long delayMillis) {
        delays.add(delayMillis);
    }
}
