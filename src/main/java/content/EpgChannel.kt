package content

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.ConcurrentHashMap

/**
 * The guide's DMA (market region) side of a playback start: the phone player's flow passes a
 * tapped item through [fetchDma] before resolving what it plays.
 */
object EpgChannel {

    /** Channel id -> whether the DMA lineup carries it, for checks made with the cache. */
    private val availability = ConcurrentHashMap<String, Boolean>()

    /**
     * Emits [content] when the user's DMA lineup carries it (a shared ref when any of its assets
     * is carried), checked on subscription; otherwise fails with [PlaybackResolverException] code
     * 9 (the one candidate is not available). With [useCache] a channel's answer is remembered
     * for later checks; without it every channel is checked afresh.
     */
    @JvmStatic
    fun fetchDma(content: ContentData, useCache: Boolean): Single<ContentData> = Single.fromCallable {
        val dmaManager = AppManager.dependencies.getEpgDmaManager()
        if (!dmaManager.isAvailableForDma(content, if (useCache) availability else null)) {
            throw PlaybackResolverException(9, content)
        }
        content
    }
}
