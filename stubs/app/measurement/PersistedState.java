// Stand-in for Play services measurement's persisted state: values kept in the app's SharedPreferences.
package app.measurement;

import android.content.Context;
import android.content.SharedPreferences;

/** State that outlives the process. */
public final class PersistedState {
    final SharedPreferences prefs;
    public final BooleanPreference backgroundFlag;

    public PersistedState(final Context context) {
        this.prefs = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        this.backgroundFlag = new BooleanPreference(prefs, "app_backgrounded");
    }
}
