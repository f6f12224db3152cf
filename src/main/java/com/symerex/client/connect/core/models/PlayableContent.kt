package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.util.StringUtils
import rx.Completable

/**
 * What the deep-link resolver needs to pick the content it plays: the data a shared ref's playable
 * assets are taken from, and an asset ranked by how it plays.
 */
object PlayableContent {

    /**
     * Loads what the playable assets of the shared ref [sharedRefId] are listed from besides its
     * children: the recordings (MediaPlaybackHelper adds the completed or ongoing recordings of the
     * series [seriesId]). Without a series there is nothing to load. A failed load completes too:
     * the assets are then listed from the recordings known so far.
     */
    @JvmStatic
    fun preload(sharedRefId: String?, seriesId: String?): Completable {
        if (StringUtils.isNullOrEmpty(seriesId)) {
            return Completable.complete()
        }
        return Completable.fromEmitter { emitter ->
            val load = RecordingManager.queueRecordingRefresh("preload $sharedRefId")
                .subscribe({ emitter.onCompleted() }, { emitter.onCompleted() })
            emitter.setCancellation { load.dispose() }
        }
    }

    /** An asset with its rank: the lower [playablePrecedence], the sooner it is played; -1 = it can't be played. */
    data class RankedContent(val playablePrecedence: Int, val content: ContentData)
}
