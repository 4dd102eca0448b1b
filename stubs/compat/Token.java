// Stand-in for a Play services token passed to TaskRunnable's upload-controller constructor, which drops it.
package compat;

/** A token with nothing to read. */
public final class Token {
}
