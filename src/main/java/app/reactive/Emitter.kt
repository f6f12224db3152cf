package app.reactive

/** The emitter that Observable.generate hands its generator (TaggedDispatcher's generator arm). */
typealias Emitter = io.reactivex.rxjava3.core.Emitter<Any>
