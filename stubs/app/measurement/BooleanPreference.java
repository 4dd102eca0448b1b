// Stand-in for Play services measurement's boolean preference: one key in SharedPreferences.
package app.measurement;

import android.content.SharedPreferences;

/** A persisted boolean, false until set. */
public final class BooleanPreference {
    private final SharedPreferences prefs;
    private final String key;

    BooleanPreference(final SharedPreferences prefs, final String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public boolean get() {
        return prefs.getBoolean(key, false);
    }

    public void set(final boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
