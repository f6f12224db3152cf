package callbacks

import guide.GuideRepository
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

/**
 * The source of a guide load, chosen by [kind]. Kind 9 (app.alerts.EasAlertSupplier's else arm) emits the items
 * that the [source] repository loads for the [argument] ids.
 */
class GuideCreator(val kind: Int, val source: Any?, val argument: Any?) : SingleOnSubscribe<Any> {

    override fun subscribe(emitter: SingleEmitter<Any>) {
        when (kind) {
            9 -> {
                @Suppress("UNCHECKED_CAST")
                val ids = argument as List<Any?>
                emitter.onSuccess((source as GuideRepository).load(ids))
            }
            else -> emitter.onError(IllegalStateException("No guide load of kind $kind"))
        }
    }
}
