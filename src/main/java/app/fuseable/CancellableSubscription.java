/*
 * Empty subscription whose cancel and dispose both set the volatile flag that isDisposed reports,
 * so the state is visible across threads.
 */
package app.fuseable;

public final class CancellableSubscription<T> extends EmptyQueueSubscription<T> {

    public volatile boolean cancelled;

    @Override
    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final void dispose() {
        cancelled = true;
    }

    @Override
    public final boolean isDisposed() {
        return cancelled;
    }
}
