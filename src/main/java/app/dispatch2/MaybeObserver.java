/*
 * Observer callbacks for success, error, completion and the subscription's Disposable.
 */
package app.dispatch2;

import io.reactivex.rxjava3.disposables.Disposable;

public interface MaybeObserver<T> {

    void onSuccess(T t);

    void onError(Throwable e);

    void onComplete();

    void onSubscribe(Disposable d);
}
