/*
 * Runs one of four jobs chosen by id, casting target, payload and extra to the types that job
 * needs. Id 0 stores a list of recents for a profile, and id 1 passes media info to each player
 * listener. Id 2 hands a built media period queue to an analytics collector, and any other id
 * reports a DRM session manager error. Arguments that don't match the id's types throw
 * ClassCastException when the job runs.
 */
package app.recents

import android.util.Pair
import androidx.media3.exoplayer.analytics.AnalyticsCollector
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaSource
import app.content3.RecentsItem
import app.media.PlaybackListener
import app.media2.MediaStats as MediaStats2
import app.player2.BasePlayer
import app.garvetix.PlaybackStats
import com.google.common.collect.ImmutableList
import com.symerex.client.rest.data.RecentsListItem
import java.util.concurrent.CopyOnWriteArraySet

class MultiTaskRunnable(
    val target: Any?,
    val payload: Any?,
    val extra: Any?,
    val id: Int
) : Runnable {

    override fun run() {
        when (id) {
            0 -> {
                val items = target as List<RecentsItem>
                val repository = payload as RecentsRepository
                val profileId = extra as String
                // Items are saved in list order, and each save removes earlier records with the
                // same ref_id, so a later duplicate wins.
                for (item in items) {
                    repository.saveRecent(profileId, item)
                }
            }
            1 -> {
                // Iterating a CopyOnWriteArraySet walks a snapshot, so listeners added or removed
                // during these callbacks don't affect this pass.
                for (listener in (target as BasePlayer).listeners as CopyOnWriteArraySet<PlaybackListener>) {
                    listener.onMediaInfo(payload as MediaStats2, extra as PlaybackStats)
                }
            }
            2 -> {
                // media3's MediaPeriodQueue is package-private: target is its AnalyticsCollector.
                val analyticsCollector = target as AnalyticsCollector
                // build() copies the entries added to the builder so far into an immutable list.
                val list = (payload as ImmutableList.Builder<MediaSource.MediaPeriodId>).build()
                analyticsCollector.updateMediaPeriodQueueInfo(list, extra as MediaSource.MediaPeriodId?)
            }
            else -> {
                // media3's MediaSourceList is package-private: target is its DrmSessionEventListener.
                val eventDispatcher = target as DrmSessionEventListener
                val pair = payload as Pair<*, *>
                // pair.first is unboxed to the window index, so a null there throws; the period id
                // may be null.
                eventDispatcher.onDrmSessionManagerError(pair.first as Int, pair.second as MediaSource.MediaPeriodId?, extra as Exception)
            }
        }
    }

}
