package app.dispatch2;

import app.functions.Cancellable;

public interface SingleEmitter<T> extends HeaderInterceptor<T> {

    /**
     * Takes a Cancellable rather than a Disposable.
     */
    void setDisposable(Cancellable d);

    boolean isDisposed();
}
