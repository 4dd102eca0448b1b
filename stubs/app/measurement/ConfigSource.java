// Stand-in for Play services measurement's remote config source: values by flag name, as put in.
package app.measurement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Values that override flag defaults for the app. */
public final class ConfigSource {
    public final Map<String, String> values = new ConcurrentHashMap<>();
}
