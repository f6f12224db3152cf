/*
 * Extends the Emitter with a cancel hook and a disposed check.
 */
package app.dispatch2;

import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.functions.Cancellable;

public interface SingleEmitter<T> extends Emitter<T> {

    void setDisposable(Cancellable d);

    boolean isDisposed();
}
