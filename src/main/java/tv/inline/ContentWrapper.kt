package tv.inline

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
}
