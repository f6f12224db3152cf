/*
 * Shows a toast announcing a recording delay for a series. The toast names the series title and
 * the channel IDs that RecordingUtils returns for the series, joined with commas. When the delay
 * reaches a full minute, it also gives the minute count.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Action

class RecordingToastAction(private val durationSeconds: Int,
                           private val contentData: ContentData,
                           private val owner: RecordingActionBase) : Action {

    override fun run() {
        // Integer division: 119 seconds gives 1, while 59 gives 0, which selects the seconds
        // message with no minute value.
        val durationMins = durationSeconds / 60

        val seriesId = contentData.seriesId
        val list = RecordingUtils.getSeriesChannelIds(seriesId)

        val strings = owner.dictionary

        val text = if (durationMins == 0)
            strings.formatWithReplacements(R.string.toast_recording_delay_seconds, ImmutableMap.ofTwo("{SERIES_TITLE}", contentData.seriesName, "{CHANNEL_LIST}", StringUtils.join(",", list)))
        else
            strings.formatWithReplacements(R.string.toast_recording_delay_minutes, ImmutableMap.ofThree("{SERIES_TITLE}", contentData.seriesName, "{CHANNEL_LIST}", StringUtils.join(",", list), "{EXTENSION_VALUE}", durationMins.toString()))

        ToastHelper.show(owner.context, text)
    }
}
