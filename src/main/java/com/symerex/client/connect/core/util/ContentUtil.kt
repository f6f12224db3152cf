package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.datasources.ContentData

/** What a details card shows of an item besides its title: the title's suffix and the progress. */
object ContentUtil {

    /** The text after an item's title: its language code (" EN"), empty when none is shown. */
    @JvmStatic
    fun getEpisodeSuffix(data: ContentData): String = ClientUtils.getLangCodeSuffix(data)

    /** The same suffix, under the name the TV recording details screen adds it by; empty without content. */
    @JvmStatic
    fun formatTitleSuffix(data: ContentData?): String = if (data == null) "" else getEpisodeSuffix(data)

    /**
     * The watch progress of data in seconds as [position, duration]: the saved playback
     * position (the recents' stream position, in seconds) and the item's duration; the position is
     * 0 for an item never played or without a duration.
     */
    @JvmStatic
    fun getProgress(data: ContentData?): IntArray {
        val duration = data?.getDuration() ?: 0L
        val position = if (data != null && duration > 0L) ClientUtils.getPlaybackPosition(data.id) else 0L
        return intArrayOf(position.coerceAtMost(duration).toInt(), duration.toInt())
    }

    /**
     * Whether the watch button of a recording in progress skips its playability check: on when
     * saved-recording (do-not-delete) tagging is on, the switch the phone's record button reads.
     */
    @JvmStatic
    fun isRecordingCheckEnabled(): Boolean = ClientUtils.isDndTaggingEnabled()
}
