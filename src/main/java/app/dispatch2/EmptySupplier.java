package app.dispatch2;

import java.util.function.Supplier;

/**
 * Returns {@code Observable2.empty()}.
 */
public final class EmptySupplier implements Supplier {
        /**
         * Raw Supplier: callers receive an Object and must cast it.
         */
        @Override
        public final Object get() {
            return Observable2.empty();
        }
    }
