package errors

import io.reactivex.rxjava3.functions.Consumer

/**
 * Hands the errors of a stream on to the consumer set for them (TaskDispatcher kind 3); while none
 * is set an error is dropped.
 */
class ErrorForwarder(var errorConsumer: Consumer<Throwable>? = null)
