/*
 * Holds two values in final fields, with equality by component, a matching hash and a
 * parenthesized string form.
 */
package app.util;

import util.runtime.internal.Checks;

import java.io.Serializable;

public final class Pair<A, B> implements Serializable {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        return this == other ||
                (other instanceof Pair && Checks.areEqual(first, ((Pair) other).first) &&
                        Checks.areEqual(second, ((Pair) other).second));
    }

    @Override
    public int hashCode() {
        // Null components hash as 0, and the factor 31 makes order matter, so (a, b) and (b, a)
        // usually hash differently.
        int result = first != null ? first.hashCode() : 0;
        result = 31 * result + (second != null ? second.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
