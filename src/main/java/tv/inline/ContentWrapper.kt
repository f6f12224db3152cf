package tv.inline

import io.reactivex.rxjava3.core.Completable

import app.carousel.CarouselEvent
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Wraps one piece of content shown inline (a movie, an episode, a series) and loads it on demand
 * through [load].
 */
interface ContentWrapper : CarouselEvent {

    /** A stable id for the wrapped content, e.g. for list diffing. */
    fun identity(): Int

    /** The wrapped content, or null before it is known. */
    fun content(): ContentData?

    fun isEnabled(): Boolean

    /** The content that the last [load] brought in, or null before that. */
    fun loadedContent(): ContentData?

    /** Whether linked content is resolved (and filtered by provider) when loading. */
    fun resolvesLinked(): Boolean

    /** The wrapped content, as the TV details rows read it ([content]). */
    fun getContentData(): ContentData? = content()

    /** The row's stable key ([identity]): focus comes back to the row of the same key. */
    fun getKey(): Int = identity()

    /** Whether the row may preview what its content airs (enabled content only). */
    fun hasPreview(): Boolean = isEnabled()

    /**
     * The OTT provider that plays the content (a bte2 provider, whose app plays it), null for content the app plays
     * itself: every video names its provider, and only a bte2 one keeps the app's own play button away (as
     * MediaPlaybackHelper's playable checks say).
     */
    fun getOttProvider(): String? = content()?.providerId?.takeIf { app.lineup.LineupUtils.isBte2Provider(it) }

    /** Whether a details card of this content leaves its watch progress out; wrapped content shows it. */
    val hideProgress: Boolean get() = false

    /** The wrapped content under the series wrapper's name for it ([content]). */
    fun getContent(): ContentData? = content()

    /** The content shown before this one in a sequence; a single item has none. */
    fun getPreviousContent(): ContentData? = null

    /** Whether the content can be kept for offline play; the TV wrappers never offer it. */
    fun isDownloadable(): Boolean = false

    /** Whether the wrapper stands for a picked item; a plain wrapper is not picked. */
    fun isSelected(): Boolean = false

    /** Loads the content ([load], under the series wrapper's name for it). */
    fun loadContent(): Completable = load()
}
