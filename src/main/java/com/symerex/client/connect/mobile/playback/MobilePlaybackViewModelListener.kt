package com.symerex.client.connect.mobile.playback

/**
 * Passes each emitted state to the view model.
 */
class MobilePlaybackViewModelListener(
    private val viewModel: MobilePlaybackViewModel
) : (Boolean) -> Unit {
    /**
     * Each call overwrites the stored state without comparing it to the old one.
     */
    override fun invoke(newState: Boolean) {
        viewModel.stateLiveData.value = newState
    }
}
