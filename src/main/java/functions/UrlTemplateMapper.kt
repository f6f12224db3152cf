package functions

import app.media.MediaUrlBuilder
import io.reactivex.rxjava3.functions.Consumer

/**
 * Told of a URL template found for a media class key (kind 2, the only one:
 * [MediaUrlBuilder.buildMediaUrlSingle]): the key counts as known from then on, so the cached
 * state check ([MediaUrlBuilder.isCachedStateValid]) does not take it for a new media class.
 */
class UrlTemplateMapper(
    private val kind: Int,
    private val builder: MediaUrlBuilder,
    private val mediaClass: Pair<String, String?>
) : Consumer<String> {

    override fun accept(template: String) {
        builder.mediaClassCache.add(mediaClass)
        builder.urlTemplateResolved = true
    }
}
