/*
 * Sends a Throwable to a global consumer or, failing that, to the current thread's uncaught
 * exception handler, after replacing a null error and wrapping unexpected types.
 */
package app.rx;

import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.MissingBackpressureException;
import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException;
import io.reactivex.rxjava3.exceptions.QueueOverflowException;
import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

public final class RxErrorHandler {
    /**
     * volatile, so a consumer set on one thread is seen by others. reportError reads it once into
     * a local.
     */
    public static volatile Consumer<? super Throwable> errorConsumer;

    public static void reportError(Throwable error) {
        Consumer<? super Throwable> consumer = errorConsumer;
        if (error == null) {
            error = ExceptionHelper.createNullPointerException("onError called with a null Throwable.");
        } else if (!(error instanceof OnErrorNotImplementedException) && !(error instanceof MissingBackpressureException) && !(error instanceof QueueOverflowException) && !(error instanceof IllegalStateException) && !(error instanceof NullPointerException) && !(error instanceof IllegalArgumentException) && !(error instanceof CompositeException)) {
            error = new UndeliverableException(error);
        }
        if (consumer != null) {
            try {
                consumer.accept(error);
                return;
            } catch (Throwable consumerError) {
                consumerError.printStackTrace();
                Thread currentThread = Thread.currentThread();
                currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, consumerError);
            }
        }
        error.printStackTrace();
        Thread currentThread = Thread.currentThread();
        currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, error);
    }
}
