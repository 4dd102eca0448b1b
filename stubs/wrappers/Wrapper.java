// Stand-in for Play services' object wrapper: holds one value.
package wrappers;

/** Wraps one value. */
public final class Wrapper {
    public final Object value;

    public Wrapper(final Object value) {
        this.value = value;
    }
}
