/*
 * Drives a channel-picking screen for series recording options. bind stores the options model and
 * presenter, builds a separate ProfileDataStore from all channels and a copied list of selected
 * ids, and wires the channel list and two buttons. updateSaveButton is handed to the list adapter
 * as a callback, so the primary button's state is computed from that ProfileDataStore rather than
 * from the model. bind must run before updateSaveButton, because the lateinit properties it reads
 * are set only in bind.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import alert.ActionClickListener
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.profile.CallbackAdapter
import com.symerex.client.connect.core.ui.AnimatedButton
import app.epg.ProfileDataStore

class SeriesChannelSelector(view: ViewGroup) {
  private val views = SeriesChannelSelectorViews(view)
  private val context: Context = view.context
  lateinit var model: SeriesRecordingOptions
  lateinit var channelSelectionModel: ProfileDataStore
  lateinit var presenter: SeriesOptionsPresenter

  fun updateSaveButton() {
    // For a new series (originalOptions null) with nothing selected, enableSave is false; any
    // selected id or existing options makes it true.
    val enableSave = channelSelectionModel.selectedChannelIds.isNotEmpty() || model.originalOptions != null

    // Saving needs a channel selection unless the series already has recording options
    views.primaryButton.isEnabled = enableSave
    views.primaryButton.isFocusable = enableSave
  }

  fun bind(model: SeriesRecordingOptions, presenter: SeriesOptionsPresenter) {
    this.model = model
    // toList gives the store its own list of selected ids instead of the model's collection.
    channelSelectionModel = ProfileDataStore(
      model.channelSelection.allChannels,
      model.channelSelection.selectedChannelIds.toList()
    )
    this.presenter = presenter

    // This instance only supplies the divider orientation; the RecyclerView is given a different
    // LinearLayoutManager on the next lines.
    val linearLayoutManager = LinearLayoutManager(this@SeriesChannelSelector.context)
    views.channelList.apply {
      layoutManager = LinearLayoutManager(this@SeriesChannelSelector.context)
      setHasFixedSize(true)
      addItemDecoration(DividerItemDecoration(this@SeriesChannelSelector.context, linearLayoutManager.orientation))
      adapter =
        ChannelSelectionAdapter(channelSelectionModel, AppManager.dependencies.localizedStrings, this@SeriesChannelSelector::updateSaveButton)
    }

    views.primaryButton.setOnClickListener(ChannelSelectionClickListener(this, 0))
    views.secondaryButton.setOnClickListener(ActionClickListener(this, 5))
    // Sets the initial button state before the adapter reports any selection change.
    updateSaveButton()
  }

  /**
   * Looks up the list and both buttons once by id; the casts throw if the layout holds views of
   * other types under those ids.
   */
  class SeriesChannelSelectorViews(view: ViewGroup) {
    val channelList = view.findViewById<View>(R.id.channel_list) as RecyclerView
    val primaryButton = view.findViewById<View>(R.id.primary_button) as AnimatedButton
    val secondaryButton = view.findViewById<View>(R.id.secondary_button) as AnimatedButton
  }
}
