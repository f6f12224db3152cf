package app.pinflow

import io.reactivex.rxjava3.core.SingleEmitter
import playback2.CancelCallback

/**
 * Hands a PIN challenge's outcome to the Single that asked for it: true once the PIN was accepted,
 * false when the user backed out or cancelled.
 */
class PinResultListener(private val emitter: SingleEmitter<Any>) : CancelCallback {

    override fun onResult(unlocked: Boolean, message: String?) {
        if (!emitter.isDisposed) {
            emitter.onSuccess(unlocked)
        }
    }
}
