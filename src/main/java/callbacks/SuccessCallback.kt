package callbacks

import com.symerex.client.connect.tv.multiview.viewmodel.ChannelViewModel
import com.symerex.client.connect.tv.multiview.viewmodel.MultiViewViewModel
import io.reactivex.rxjava3.functions.Consumer

/**
 * Takes a load's result to its screen; [kind] says which: 20 posts the multiview tiles' channels
 * to the MultiViewViewModel [target].
 */
class SuccessCallback(val target: Any, val kind: Int) : Consumer<Any> {

    override fun accept(value: Any) {
        when (kind) {
            20 -> {
                val model = target as MultiViewViewModel
                @Suppress("UNCHECKED_CAST")
                val channels = value as List<ChannelViewModel>
                MultiViewViewModel.log("Multiview channels loaded: $channels")
                model.channels.value = channels
            }
            else -> throw IllegalStateException("SuccessCallback kind $kind has no result target")
        }
    }
}
