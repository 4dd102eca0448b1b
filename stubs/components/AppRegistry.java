// Stand-in for Firebase's FirebaseApp: a process-wide registry of components, nothing registered by default.
package components;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Components are looked up by their class; callers put in what they need. */
public final class AppRegistry {
    private static final AppRegistry DEFAULT = new AppRegistry();

    public final Map<Class<?>, Object> components = new ConcurrentHashMap<>();

    /**
     * Never throws, unlike FirebaseApp.getInstance with no default app.
     */
    public static AppRegistry getDefault() {
        return DEFAULT;
    }

    /** The stand-in is never deleted, so it is always alive. */
    public void ensureAlive() {
    }
}
