/*
 * Supplies a new empty Observable on each get(), returned as raw Object through the untyped
 * Supplier.
 */
package app.dispatch2;

import io.reactivex.rxjava3.core.Observable;

import java.util.function.Supplier;

/**
 * Returns {@code Observable.empty()}.
 */
public final class EmptySupplier implements Supplier {
        @Override
        public final Object get() {
            return Observable.empty();
        }
    }
