/*
 * Callback contract for logging one named event with its origin, parameter bundle and timestamp.
 */
package app.measurement;

import android.os.Bundle;

public interface EventLogger {
    void logEvent(String origin, String name, Bundle params, long timestamp);
}
