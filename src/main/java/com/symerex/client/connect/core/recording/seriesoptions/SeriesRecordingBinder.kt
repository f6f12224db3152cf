/*
 * Fills the series options screen from a SeriesOptionsHolder. bind stores the view and model and
 * attaches click listeners, and updateView then writes the title, repeat, channels, post-roll and
 * keep-at-most texts. Each row gets a short value plus a label-prefixed text built with concat3.
 * bind has to run first, since updateView reads the lateinit view and model. The keep-at-most row
 * is shown only when recording enhancements are supported and the enable_keep_at_most feature flag
 * is on, and is removed otherwise.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import android.view.View
import alert.ActionClickListener
import app.alerts.ViewClickHandler
import app.filter.ClickActionListener
import app.resources.LogHelper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreHandler
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.recording.SeriesOptionsHolder
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.ChannelData

class SeriesRecordingBinder {
  private val strings = AppManager.dependencies.localizedStrings
  lateinit var view: SeriesRecordingView
  lateinit var model: SeriesOptionsHolder

  fun bind(view: SeriesRecordingView, model: SeriesOptionsHolder, presenter: SeriesOptionsPresenter) {
    this.view = view
    this.model = model

    // Header and cancel views are nullable, so their listeners are attached only when the view
    // provides them.
    view.headerView?.setOnClickListener(ViewClickHandler(presenter, 7))
    view.saveButton.setOnClickListener(SeriesRecordingClickListener(presenter, 0))
    view.cancelButton?.setOnClickListener(SeriesRecordingClickListener(presenter, 1))
    view.repeatButton.setOnClickListener(ChannelSelectionClickListener(presenter, 1))
    view.channelsButton.setOnClickListener(ClickActionListener(this, 6))
    view.keepAtMostButton.setOnClickListener(ActionClickListener(presenter, 6))
  }

  fun updateView() {
    view.setTitle("${model.seriesName} ${strings.resolveString(R.string.series_options)}")

    val repeatText = strings.resolveString (
      if(model.options.options.allowRepeatRecording) R.string.repeat_on
      else R.string.repeat_off
    )
    view.setRepeatText(
      repeatText,
      CoreHandler.concat3(strings.resolveString(R.string.repeat), " ", repeatText)
    )

    val channelsModel = model.options.channelSelection
    val allChannels = channelsModel.allChannels
    val selectedChannels = channelsModel.selectedChannelIds.toList()
    // Only selected ids that belong to an available channel count
    val channelsById = LinkedHashMap<String, ChannelData>()
    for (channel in allChannels) {
      channelsById[channel.id] = channel
    }
    // The filter drops ids with no matching available channel, and LinkedHashSet removes
    // duplicates while keeping the selection order.
    val selectedIds = LinkedHashSet(selectedChannels.filter { channelsById.containsKey(it) })
    val channelsText = when {
      // The all-channels text needs more than one available channel with every one selected: 3 of
      // 3 selected gives all_channels, 2 of 3 joins the names from getSelectedChannels, and 1 of 1
      // shows that single name.
      allChannels.isNotEmpty() && selectedIds.mapNotNull { channelsById[it] }.size == allChannels.size && allChannels.size > 1 -> strings.resolveString(
        R.string.all_channels)
      selectedIds.size > 0 -> model.options.channelSelection.getSelectedChannels().map {channelData ->
        channelData.name
      }.joinToString(", ")
      else -> strings.resolveString(R.string.none)
    }
    view.setChannelsText(
      channelsText,
      CoreHandler.concat3(strings.resolveString(R.string.channel_caps), " ", channelsText)
    )

    val postRollDuration = model.options.options.postRollDuration
    // Integer division by 60 gives the minutes text, so a stored 150 shows as 2 and a stored 0
    // shows the off text.
    val durationText = if(postRollDuration == 0) strings.resolveString(R.string.off) else strings.format(R.string.minutes, (postRollDuration / 60).toString())
    view.setPostRollText(
      durationText,
      CoreHandler.concat3(strings.resolveString(R.string.recording_options_post_roll), " ", durationText)
    )

    if (ClientUtils.isRecordingEnhancementsSupported) {
      LogHelper.checkKey(R.string.enable_keep_at_most)
    }

    if (ClientUtils.isRecordingEnhancementsSupported && AppManager.dependencies.getFeatureFlags().isFeatureEnabled("enable_keep_at_most")) {
      view.keepAtMostContainer.setVisibility(View.VISIBLE)
      // Moving focus down from the button lands on the container.
      view.keepAtMostButton.nextFocusDownId = view.keepAtMostContainer.id
      val keepAtMost = model.options.options.keepAtMost
      val keepAtMostStr: String?
      // -1 means every recording is kept
      if (keepAtMost != -1) {
        // Uses the title of the configured option with the same value; with no match the raw
        // number is shown, so 5 becomes "5".
        val enhancementsKeepAtMostConfig = ClientUtils.seriesKeepAllOptions
          .firstOrNull { kmc: SeriesOption -> kmc.value == keepAtMost }
        keepAtMostStr = enhancementsKeepAtMostConfig?.title ?: keepAtMost.toString()
      } else {
        keepAtMostStr = strings.resolveString(R.string.keep_all)
      }

      view.setKeepAtMostText(keepAtMostStr.toString())
    } else {
      view.keepAtMostContainer.visibility = View.GONE
    }
  }
}
