/*
 * Immutable holder for a time window: start and end times, an enabled switch and an r9 value, all
 * set once in the constructor.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.r9;

public final class WindowConfig {
    public final long endTime;
    public final r9 config;
    public final boolean enabled;
    public final long startTime;

    public WindowConfig(long startTime, long endTime, boolean enabled, r9 config) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.enabled = enabled;
        this.config = config;
    }
}
