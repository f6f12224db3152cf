package app.dispatch2;

import io.reactivex.rxjava3.core.Single;

/**
 * Single abstract method, so a lambda can receive the emitter.
 */
@FunctionalInterface
public interface EmitterConsumer<T> {

    /**
     * @param emitter the emitter for this consumer
     */
    void subscribeWith(SingleEmitter<T> emitter);
}
