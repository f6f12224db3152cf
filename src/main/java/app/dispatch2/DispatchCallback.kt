package app.dispatch2

import io.reactivex.rxjava3.core.SingleEmitter

/**
 * Work that answers through a Single's emitter once it is subscribed (the PIN challenge of
 * app.playback4.PlaybackHandler emits the entered PIN's result through [onDispatch]'s emitter).
 */
fun interface DispatchCallback {
    fun onDispatch(callback: SingleEmitter<Any>)
}
