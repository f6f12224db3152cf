/*
 * Implemented by types that can expose their value as a Single.
 */
package app.fuseable;

import io.reactivex.rxjava3.core.Single;

public interface SingleProvider<T> {

    Single<T> toSingle();
}
