package app.dispatch2;

import app.disposables.Disposable;

/**
 * Four callbacks: a value, an error, completion, and the disposable handle.
 */
public interface MaybeObserver<T> {

    void onSuccess(T t);

    void onError(Throwable e);

    void onComplete();

    void onSubscribe(Disposable d);
}
