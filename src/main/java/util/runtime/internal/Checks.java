/*
 * Static helpers: areEqual treats two nulls as equal and a null against a non-null as unequal, and
 * otherwise calls first.equals; checkNotNullParameter throws NullPointerException naming the
 * parameter.
 */
package util.runtime.internal;

/**
 * Null-safe equality and parameter checks used by app.util.
 */
public final class Checks {
    private Checks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }
}
