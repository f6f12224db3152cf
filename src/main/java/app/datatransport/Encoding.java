/*
 * Immutable value naming an encoding. Construction rejects a null name, and equality, hashing and
 * the quoted toString all depend on that name alone.
 */
package app.datatransport;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Encoding)) {
            return false;
        }
        Encoding encoding = (Encoding) other;
        return this.name.equals(encoding.name);
    }

    @Override
    public final int hashCode() {
        // Two encodings with equal names get equal hashes, which keeps the hash consistent with
        // equals.
        return this.name.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        return "Encoding{name=\"" + this.name + "\"}";
    }
}
