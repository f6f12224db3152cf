package app.dispatch2;

/**
 * AbstractSingle implements this and rejects a null observer with NullPointerException.
 */
@FunctionalInterface
public interface SingleSource<T> {

    void subscribe(MaybeObserver<? super T> observer);
}
