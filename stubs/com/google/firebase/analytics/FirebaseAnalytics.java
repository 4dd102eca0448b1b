// Stand-in for Firebase Analytics' FirebaseAnalytics: keeps logged events, sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.android.gms.internal.measurement.y7;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One instance per process; every logged event stays readable in {@link #events}. */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final y7 a = new y7();
    public final List<Pair<String, Bundle>> events = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(final Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Unlike Firebase, which drops events with invalid names or parameters, every event is kept as
     * given.
     */
    public void logEvent(final String name, final Bundle params) {
        events.add(Pair.create(name, params));
    }
}
