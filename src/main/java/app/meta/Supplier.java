package app.meta;

/**
 * Supplier represents an operation that returns an element of a specific type.
 *
 * @param <T>   the type of returned object.
 */
public interface Supplier<T> {
    /**
     * Takes no arguments, so any input must be held by the implementation.
     */
    T get();
}
