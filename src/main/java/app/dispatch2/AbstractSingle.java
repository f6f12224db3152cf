package app.dispatch2;

import io.reactivex.rxjava3.disposables.Disposable;
import app.exceptions.ContinuationUtil;

import io.reactivex.rxjava3.internal.observers.f_2;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import java.util.Objects;

public abstract class AbstractSingle<T> implements SingleSource<T> {

    /**
     * Final, so every subscription gets the null check and this exception wrapping.
     */
    @Override
    public final void subscribe(MaybeObserver<? super T> observer) {
        Objects.requireNonNull(observer, "observer is null");

        try {
            subscribeActual(observer);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable ex) {
            ContinuationUtil.throwIfFatal(ex);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(ex);
            throw npe;
        }
    }

    /**
     * Waits in a blocking fashion until this source signals a success value (which is returned),
     * an exception (which is propagated) or returns the default item if no value was signalled.
     *
     * @param defaultValue the default item to return if no value was signalled
     * @return the success value or the specified default item
     */
    public final T blockingGet(T defaultValue) {
        Objects.requireNonNull(defaultValue, "defaultValue is null");
        f_2 observer = new f_2<>(1);
        subscribe(observer);
        // Skips waiting when the count is already zero after subscribe returns.
        if (observer.getCount() != 0) {
            try {
                observer.await();
            } catch (InterruptedException ex) {
                observer.e = true;
                Disposable d = observer.d;
                // d may still be null here, and disposal is then skipped.
                if (d != null) {
                    d.dispose();
                }
                throw ExceptionHelper.f(ex);
            }
        }
        Throwable ex = observer.c;
        if (ex != null) {
            throw ExceptionHelper.f(ex);
        }
        Object v = observer.b;
        // A null value falls back to defaultValue, checked non-null above, so this never returns
        // null.
        return v != null ? (T) v : defaultValue;
    }

    /**
     * Implement this method in subclasses to handle the incoming {@link MaybeObserver}s.
     * @param observer the {@code MaybeObserver} to handle, not null
     */
    public abstract void subscribeActual(MaybeObserver<? super T> observer);
}
