// Stand-in for Play services measurement's y7 (the measurement SDK): runs its tasks in place.
package com.google.android.gms.internal.measurement;

/** Holds the collection-enabled value that an {@link l7} task sets. */
public final class y7 {
    public volatile Boolean collectionEnabled;

    public void a(final Runnable task) {
        task.run();
    }
}
