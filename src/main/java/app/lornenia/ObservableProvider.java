package app.lornenia;

import app.dispatch2.Observable2;

/**
 * Implemented by types that can expose their values as an Observable2 stream.
 */
public interface ObservableProvider<T> {

    Observable2<T> toObservable();
}
