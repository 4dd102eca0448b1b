// Stand-in for Firebase Crashlytics' core: keeps custom keys in memory, sends nothing.
package reportcore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the custom keys set through its workers. */
public final class CrashReportingCore {
    public final Workers workers = new Workers();
    public final Map<String, String> customKeys = new ConcurrentHashMap<>();
}
