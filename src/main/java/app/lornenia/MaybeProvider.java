package app.lornenia;

/**
 * Implemented by types that can expose themselves as a Maybe-style source.
 */
public interface MaybeProvider<T> {

    io.reactivex.rxjava3.internal.operators.maybe.e_2 toMaybe();
}
