package content

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Function

/**
 * The answer an episode load gives when it fails. Kind 0 (the latest available episode of a
 * series): the episode list holds only [content], the episode the screen already has.
 */
class EpisodeResponseMapper(private val kind: Int, private val content: ContentData) : Function<Throwable, Any> {
    override fun apply(error: Throwable): Any = when (kind) {
        0 -> listOf(content)
        else -> throw IllegalArgumentException("EpisodeResponseMapper kind $kind has no fallback", error)
    }
}
