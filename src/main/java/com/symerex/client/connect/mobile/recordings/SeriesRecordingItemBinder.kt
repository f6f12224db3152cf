package com.symerex.client.connect.mobile.recordings

import app.binders.CardBinder
import com.symerex.client.connect.core.recording.RecordingViewHolder
import com.symerex.client.util.StringUtils
import app.disk.LocalizedStrings
import models.RecordingViewModel

internal class SeriesRecordingItemBinder(resId: Int) : CardBinder<RecordingViewHolder, RecordingViewModel>(resId) {

    /**
     * Sets only the accessibility description. Empty episode titles and non-new items add empty
     * parts. For episodeNumber 3 the episode part is the localized label followed by " 3".
     */
    override fun applyState(vh: RecordingViewHolder, item: RecordingViewModel) {
        val strings = stringProvider as LocalizedStrings
        val episodeNumber = "${strings.resolveString(R.string.lbl_episode_capitalize)} ${item.episodeNumber}"
        val episodeTitle = if (StringUtils.isEmpty(item.episodeTitle)) "" else
            "${strings.resolveString(R.string.lbl_title)} ${item.episodeTitle}"
        val newEpisode = if (item.isNew) strings.resolveString(R.string.txt_new_episode) else ""

        vh.view.contentDescription = StringUtils.concat(
            item.title, item.channelName, item.timeText,
            episodeNumber,
            episodeTitle,
            newEpisode
        )
    }
}
