/*
 * On each emitted zip code, posts the EPG DMA manager's current switch to the view model's live
 * data; the zip code value itself is unused.
 */
package playback2

import com.symerex.client.connect.core.epg.EpgDmaManager

internal class EpgDmaSubscriber(private val viewModel: PlaybackViewModel, private val epgDmaManager: EpgDmaManager) : io.reactivex.rxjava3.functions.Consumer<String> {

    override fun accept(zipCode: String) {
        val model = viewModel

        val dmaSwitch = epgDmaManager.dmaSwitch
        val liveData = model.epgDmaSwitch

        liveData.postValue(dmaSwitch)
    }
}
