package app.dispatch2

import app.reactive.Emitter
import io.reactivex.rxjava3.functions.BiConsumer

/**
 * The generator of Observable.generate (state, emitter): TaggedDispatcher's BiFunction calls it
 * with the state and returns the same state.
 */
typealias Disposable = BiConsumer<Any, Emitter>
