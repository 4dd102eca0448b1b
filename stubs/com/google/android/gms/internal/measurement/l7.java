// Stand-in for Play services measurement's l7: the task that sets analytics collection on or off.
package com.google.android.gms.internal.measurement;

/** Sets the given value as the measurement's collection-enabled flag when run. */
public final class l7 implements Runnable {
    private final y7 measurement;
    private final Boolean enabled;

    public l7(final y7 measurement, final Boolean enabled) {
        this.measurement = measurement;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        measurement.collectionEnabled = enabled;
    }
}
