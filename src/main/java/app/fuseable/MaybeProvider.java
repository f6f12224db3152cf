/*
 * Implemented by types that can expose their value as a Maybe.
 */
package app.fuseable;

import io.reactivex.rxjava3.core.Maybe;

public interface MaybeProvider<T> {

    Maybe<T> toMaybe();
}
