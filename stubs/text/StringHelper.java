// Stand-in for Google's string-building helper: appends the parts and returns the text.
package text;

/** String building helper. */
public final class StringHelper {
    private StringHelper() {
    }

    public static String appendAll(final StringBuilder builder, final String... parts) {
        for (final String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
