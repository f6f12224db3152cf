package app.dispatch2;

import io.reactivex.rxjava3.core.SingleObserver;

@FunctionalInterface
public interface SingleOnSubscribe<T> {

    /**
     * Takes a SingleObserver, not the MaybeObserver that SingleSource.subscribe takes.
     */
    void subscribe(SingleObserver<? super T> observer);
}
