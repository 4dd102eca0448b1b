// Stand-in for Play services' Preconditions: the null check.
package checks;

/** Argument checks. */
public final class Checks {
    private Checks() {
    }

    public static <T> T notNull(final T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
