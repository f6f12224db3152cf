package com.symerex.client.connect.mobile.playback

import com.symerex.client.connect.core.epg.EpgDmaManager

/**
 * On each emission, copies the DMA manager's current value into the view model.
 */
class MobilePlaybackViewModelDmaListener(
    private val viewModel: MobilePlaybackViewModel,
    private val epgDmaManager: EpgDmaManager
) : (String) -> Unit {
    /**
     * The emitted string is ignored. Only dmaSwitch, read at call time, is stored.
     */
    override fun invoke(s: String) {
        viewModel.dmaState.value = epgDmaManager.dmaSwitch
    }
}
