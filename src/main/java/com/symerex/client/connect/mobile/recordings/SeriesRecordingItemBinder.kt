/*
 * Turns a recorded episode's ContentData into a RecordingViewModel for its card (toModel). It then
 * builds the card's spoken content description from that model (applyState). The two steps meet
 * only through the model's fields, to which applyState adds localized labels.
 */
package com.symerex.client.connect.mobile.recordings

import app.binders.ItemStateBinder as CardBinder
import com.symerex.client.connect.core.recording.RecordingViewHolder
import com.symerex.client.util.StringUtils
import app.disk.LocalizedStrings
import models.RecordingViewModel
import android.text.format.DateUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentUtils

internal class SeriesRecordingItemBinder(resId: Int) : CardBinder<RecordingViewHolder, RecordingViewModel>(resId) {

    override fun applyState(vh: RecordingViewHolder, item: RecordingViewModel) {
        val strings = stringProvider as LocalizedStrings
        // The episode part is always added. Only the title and new-episode parts become empty
        // strings when they do not apply.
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

    /**
     * The card of one recorded episode: the series name, the network, the start date and time, the
     * episode number and title, and whether it is a first airing (not a repeat).
     */
    override fun toModel(content: ContentData): RecordingViewModel {
        // startTime is taken as seconds and scaled to milliseconds for DateUtils; for example,
        // 1500 becomes 1500000. A start of zero or less gives an empty time text.
        val start = content.startTime * 1000
        val timeText = if (start > 0) DateUtils.formatDateTime(AppManager.getContext(), start,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME) else ""
        // The name falls back to the title when there is no series name. The new flag is true only
        // when a program exists and its is_repeat is false, so a missing program counts as not
        // new.
        return RecordingViewModel(content.seriesName ?: content.title, content.networkTitle, timeText,
                ContentUtils.getEpisodeNumber(content), content.title, content.program?.is_repeat == false)
    }
}
