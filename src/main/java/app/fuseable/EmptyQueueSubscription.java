/*
 * Base subscription and disposable for sources that never hold items: poll always returns null,
 * isEmpty is always true and request is ignored. offer throws, since nothing may be queued into
 * it.
 */
package app.fuseable;

import io.reactivex.rxjava3.operators.QueueDisposable;
import io.reactivex.rxjava3.operators.QueueSubscription;

public abstract class EmptyQueueSubscription<T> implements QueueSubscription<T>,
    QueueDisposable<T> {

  @Override
  public final boolean offer(T value) {
    throw new UnsupportedOperationException("Should not be called!");
  }

  @Override
  public final boolean offer(T v1, T v2) {
    throw new UnsupportedOperationException("Should not be called!");
  }

  @Override
  public final T poll() {
    return null;
  }

  @Override
  public final boolean isEmpty() {
    return true;
  }

  @Override
  public final void clear() {
  }

  @Override
  public final int requestFusion(int mode) {
    // Only async fusion is granted. For example, ANY (3) & ASYNC (2) gives 2, so async is
    // accepted, while SYNC (1) & ASYNC gives 0, meaning no fusion.
    return mode & ASYNC;
  }

  @Override
  public void cancel() { }

  @Override
  public void dispose() { }

  @Override
  public boolean isDisposed() {
    return false;
  }

  @Override
  public final void request(long request) { }
}
