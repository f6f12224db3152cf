package com.symerex.visualseek

import app.thumbnails.PollingThumbnailPrefetcher
import java.util.TimerTask

/**
 * Fetches the thumbnails around a seek position once the position has stayed put for the
 * prefetcher's delay (SeekPreviewController schedules one per position and cancels the previous).
 * The position is in seconds: from the start for vod, absolute (server time) for the other types.
 */
class PrefetchTask(private val prefetcher: PollingThumbnailPrefetcher, private val position: Int) : TimerTask() {

    override fun run() {
        val interval = prefetcher.thumbnailInterval
        if (interval <= 0) {
            return
        }
        val vod = prefetcher.seek.streamType.equals("vod", ignoreCase = true)
        val index = if (vod) {
            position / interval
        } else {
            // Thumbnails of the other types lie one interval apart from the first one's time.
            val thumbnails = prefetcher.thumbnails
            if (!prefetcher.isValidIndex(0)) {
                return
            }
            maxOf(0, (position - thumbnails[0].position) / interval)
        }
        val start = PollingThumbnailPrefetcher.computeStartIndex(prefetcher, index)
        val end = PollingThumbnailPrefetcher.computeEndIndex(prefetcher, index)
        // Vod steps through times one interval apart; the other types step through indices.
        prefetcher.submitRequests(start, end, if (vod) interval else 1)
    }
}
