/*
 * Immutable value wrapping a non-null name; equality, hashing and the quoted toString form all
 * derive from that name, so equal names make interchangeable map keys.
 */
package app.event;

import text.StringHelper;

public final class Encoding {

    public final String name;

    /**
     * Rejects null with a NullPointerException so that equals and hashCode can dereference name
     * without checks.
     */
    public Encoding(String name) {
        if (name != null) {
            this.name = name;
        } else {
            throw new NullPointerException("name is null");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Encoding)) {
            return false;
        }
        return this.name.equals(((Encoding) obj).name);
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        return StringHelper.appendAll(new StringBuilder("Encoding{name=\""), this.name, "\"}");
    }
}
