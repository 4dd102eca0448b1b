// Stand-in for Play services measurement's flag: a named value with a fixed default.
package app.measurement;

/** A flag whose value is its default. */
public final class Flag {
    public final String name;
    private final Object value;

    Flag(final String name, final Object value) {
        this.name = name;
        this.value = value;
    }

    public Object get(final Object ignored) {
        return value;
    }
}
