package handlers

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.tv.multiview.viewmodel.MultiViewViewModel
import io.reactivex.rxjava3.functions.Consumer

/**
 * Takes a load's failure; [kind] says whose: 22 is the multiview channel list of the
 * MultiViewViewModel [target], whose tiles then stay as they are.
 */
class ErrorCallback(val target: Any, val kind: Int) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        when (kind) {
            22 -> {
                val model = target as MultiViewViewModel
                model.channelsDisposable = null
                AppLogger.getInstance().error("MultiViewViewModel", "Failed to load the multiview channels: {}", error)
            }
            else -> throw IllegalStateException("ErrorCallback kind $kind has no error target", error)
        }
    }
}
