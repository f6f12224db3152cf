package com.symerex.client.connect.core.util.rx

/**
 * Takes a load's results batch by batch (each onNext is one batch, handed to [onBatch]) and keeps
 * what it means to store in [buffer] until the load ends; subclasses commit the buffer in
 * onCompleted and report failures in onError.
 */
abstract class BatchCache<T> : rx.Observer<Any?> {

    /** What the batches so far gave, in arrival order. */
    val buffer = ArrayList<T>()

    abstract fun onBatch(o: Any?)

    override fun onNext(t: Any?) {
        onBatch(t)
    }
}
