package com.symerex.client.connect.tv.multiview.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The multiview screen's state: the channels of its tiles (at most [MAX_CHANNELS], in tile order,
 * taken from the recently watched channels) and the load that fills them.
 */
class MultiViewViewModel : ViewModel() {

    /** What was playing live when the screen opened (MediaPlaybackHelper.currentLiveChannelName). */
    var currentChannelName: String? = null

    /** The running load of the channel list; disposed before the next load and with the model. */
    var channelsDisposable: Disposable? = null

    /** The tiles' channels, posted once per load. */
    val channels = MutableLiveData<List<ChannelViewModel>>()

    override fun onCleared() {
        channelsDisposable?.dispose()
        channelsDisposable = null
        super.onCleared()
    }

    companion object {
        /** The screen has four tiles. */
        const val MAX_CHANNELS = 4

        private const val TAG = "MultiViewViewModel"

        @JvmStatic
        fun log(message: String) {
            AppLogger.getInstance().debug(TAG, message)
        }

        /** Logs a failure of the multiview screen (a channel list that did not load) as an error. */
        @JvmStatic
        fun logError(message: String) {
            AppLogger.getInstance().error(TAG, message)
        }
    }
}
