/*
 * Takes a MaybeObserver to which this source delivers its signals on subscribe.
 */
package app.dispatch2;

import io.reactivex.rxjava3.core.MaybeObserver;

@FunctionalInterface
public interface SingleSource<T> {

    void subscribe(MaybeObserver<? super T> observer);
}
