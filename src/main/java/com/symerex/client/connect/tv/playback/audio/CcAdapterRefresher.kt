package com.symerex.client.connect.tv.playback.audio

/**
 * Refreshes all items of the CC options adapter.
 */
internal class CcAdapterRefresher(
    private val ccAdapter: OfferStatus.OptionsAdapter,
) : (Boolean?) -> Unit {
    /**
     * The enabled value is ignored. Every item is rebound, so all options redraw whichever way the
     * state changed.
     */
    override fun invoke(enabled: Boolean?) {
        ccAdapter.notifyItemRangeChanged(0, ccAdapter.getItemCount())
    }
}
