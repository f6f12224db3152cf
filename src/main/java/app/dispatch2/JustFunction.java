package app.dispatch2;

import java.util.function.Function;

/**
 * Wraps a value with {@code Observable2.just}.
 */
public final class JustFunction implements Function {

        /**
         * Raw Function: any object is accepted and handed to Observable2.just.
         */
        @Override
        public final Object apply(Object v) {
            return Observable2.just(v);
        }
    }
