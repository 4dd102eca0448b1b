// Stand-in for Play services measurement's config: flag values, overridden per app by its source.
package app.measurement;

/** A value from the source is used only when a package is given and the source has the flag. */
public final class Config {
    public ConfigSource source;
    public String uploadUrl;
    public boolean passive;

    public boolean isPassive() {
        return passive;
    }

    public boolean getBoolean(final String packageName, final Flag flag) {
        final String value = sourceValue(packageName, flag);
        return value != null ? Boolean.parseBoolean(value) : (Boolean) flag.get(null);
    }

    public long getLong(final String packageName, final Flag flag) {
        final String value = sourceValue(packageName, flag);
        return value != null ? Long.parseLong(value) : (Long) flag.get(null);
    }

    private String sourceValue(final String packageName, final Flag flag) {
        return packageName == null || source == null ? null : source.values.get(flag.name);
    }
}
