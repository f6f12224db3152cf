package app.fuseable;

import io.reactivex.rxjava3.core.Observable;

/**
 * Implemented by types that can expose their values as an Observable stream.
 */
public interface ObservableProvider<T> {

    Observable<T> toObservable();
}
