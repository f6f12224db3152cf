package app.reactive

/** The observer that TaggedDispatcher kind 27 forwards each item to (onNext), as a Consumer. */
typealias ImpressionTracker = io.reactivex.rxjava3.core.Observer<Any>
