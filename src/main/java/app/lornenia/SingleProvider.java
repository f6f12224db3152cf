package app.lornenia;

import app.dispatch2.Single;

/**
 * Implemented by types that can expose themselves as a Single of T.
 */
public interface SingleProvider<T> {

    Single<T> toSingle();
}
