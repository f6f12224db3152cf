package app.dispatch2;

import io.reactivex.rxjava3.core.Observable;

import java.util.function.Function;

/**
 * Wraps a value with {@code Observable.just}.
 */
public final class JustFunction implements Function {

        /**
         * Raw Function: any object is accepted and handed to Observable.just.
         */
        @Override
        public final Object apply(Object v) {
            return Observable.just(v);
        }
    }
