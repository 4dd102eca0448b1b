// Stand-in for Play services measurement's id codes: a code with its numeric id.
package app.measurement;

/** A code whose id IdList keeps. */
public final class IdCode {
    public final int id;

    public IdCode(final int id) {
        this.id = id;
    }
}
