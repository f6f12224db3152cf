/*
 * Supplies a result on call(), returned as raw Object whatever T and R are.
 */
package app.dispatch2;

@FunctionalInterface
public interface ResultSupplier<T,R> {

    Object call();
}
