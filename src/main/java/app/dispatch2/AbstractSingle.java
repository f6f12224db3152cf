package app.dispatch2;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.observers.BlockingMultiObserver;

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
            Exceptions.throwIfFatal(ex);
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
        BlockingMultiObserver<T> observer = new BlockingMultiObserver<>();
        subscribe(observer);
        // Waits unless already signalled; an interrupt disposes the upstream. A null value falls
        // back to defaultValue, checked non-null above, so this never returns null.
        return observer.blockingGet(defaultValue);
    }

    /**
     * Implement this method in subclasses to handle the incoming {@link MaybeObserver}s.
     * @param observer the {@code MaybeObserver} to handle, not null
     */
    public abstract void subscribeActual(MaybeObserver<? super T> observer);
}
