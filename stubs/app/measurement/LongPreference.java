// Stand-in for Play services measurement's long preference: one key in SharedPreferences.
package app.measurement;

import android.content.SharedPreferences;

/** A persisted long, 0 until set. */
public final class LongPreference {
    private final SharedPreferences prefs;
    private final String key;

    LongPreference(final SharedPreferences prefs, final String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public long get() {
        return prefs.getLong(key, 0);
    }

    public void set(final long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
