/*
 * Single-method function that converts a value of type T into a U.
 */
package app.datatransport;

public interface Transformer<T, U> {
    U apply(T t);
}
