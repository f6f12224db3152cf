package media

import app.media.MediaUrlBuilder
import io.reactivex.rxjava3.functions.Consumer

/**
 * The error callback of a media URL step; kind 0 is the template refresh on channel list changes
 * (app.dispatch.CallbackDispatcher kind 6): its failure is logged and the cached templates stay.
 */
class MediaUrlErrorHandler(private val kind: Int) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        MediaUrlBuilder.LOG.error("Media url template refresh (kind {}) failed", kind, error)
    }
}
