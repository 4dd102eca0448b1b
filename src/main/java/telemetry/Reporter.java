/*
 * A thin static wrapper over FirebaseAnalytics. event and error each build a Bundle and pass it to
 * log. log silently drops anything sent while analytics is still null.
 */
package telemetry;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Sends app events and non-fatal errors to analytics once the app start has set it. */
public final class Reporter {
    /**
     * Volatile, so an instance set on one thread is seen by reporters on every other thread.
     */
    public static volatile FirebaseAnalytics analytics;

    public static void event(final String name, final String value) {
        final Bundle params = new Bundle();
        params.putString("value", value);
        log(name, params);
    }

    public static void error(final String where, final Throwable error) {
        final Bundle params = new Bundle();
        params.putString("where", where);
        // Only the exception's class name is sent, with no message or stack trace.
        params.putString("exception", error.getClass().getName());
        log("non_fatal_error", params);
    }

    private static void log(final String name, final Bundle params) {
        // Read once into a local so the null check and the call use the same instance.
        final FirebaseAnalytics target = analytics;
        if (target != null) target.logEvent(name, params);
    }
}
