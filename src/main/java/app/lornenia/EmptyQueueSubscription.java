package app.lornenia;

/**
 * A queue that is always empty: poll returns null, isEmpty is true, and offer throws. Requests are
 * ignored, and cancel and dispose do nothing.
 */
public abstract class EmptyQueueSubscription<T> implements io.reactivex.rxjava3.operators.d_2<T>,
    io.reactivex.rxjava3.operators.b_2<T> {

  @Override
  public final boolean offer(T value) {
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
  public final int c(int mode) {
    return 2;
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
  public final void e(long request) { }
}
