/*
 * Handles clicks whose owner type depends on kind. Kind 0 takes a SeriesChannelSelector and
 * confirms its channel choice, and any other kind takes a SeriesOptionsPresenter and closes its
 * navigator. A wrong owner for the kind fails the cast.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import android.view.View
import dialogs.AppDialog

/**
 * Click handling for the channel options view of [SeriesOptionsPresenter].
 */
class ChannelSelectionClickListener(val owner: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {

            0 -> {
                val holder = owner as SeriesChannelSelector
                val presenter = holder.presenter
                val channelSelection = holder.channelSelectionModel
                val seriesOptions = holder.model
                val existingOptions = seriesOptions.originalOptions
                val selectedChannels = channelSelection.selectedChannelIds

                // An already recorded series without any selected channel needs confirmation
                if (existingOptions != null && selectedChannels.size <= 0) {
                    // Fails early if the presenter is not set up yet
                    presenter.actionPresenter
                    val updateAction = UpdateChannelSelectionAction(presenter)
                    val channelAlert = AppDialog.Builder()
                    channelAlert.messageRes = 2132018962
                    channelAlert.setButtons(2132019107, -1, 2132018268)
                    channelAlert.cancelable = true
                    channelAlert.onPositiveClick = { updateAction() }
                    channelAlert.show()
                } else {
                    // The rule's channel ids are replaced rather than merged: cleared first, then
                    // filled from the selection, before the options view is shown again.
                    seriesOptions.channelSelection = channelSelection
                    seriesOptions.options.channelIds.clear()
                    // Copy the selection before adding it
                    seriesOptions.options.channelIds.addAll(selectedChannels.toList())
                    presenter.navigator.showOptions()
                }
            }

            else -> {
                (owner as SeriesOptionsPresenter).navigator.close()
            }
        }
    }
}
