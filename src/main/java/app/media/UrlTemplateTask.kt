package app.media

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Supplier

/**
 * The URL template of a media class key, read when subscribed (kind 0, the only one: the template
 * lookup of [MediaUrlBuilder.buildMediaUrlSingle]). A key with no template fails.
 */
class UrlTemplateTask(
    private val kind: Int,
    private val builder: MediaUrlBuilder,
    private val mediaClass: Pair<String, String?>
) : Supplier<SingleSource<String>> {

    override fun get(): SingleSource<String> {
        val template = builder.getUrlTemplate2(mediaClass)
            ?: return Single.error(IllegalStateException("No URL template for media class ${mediaClass.first} (lookup $kind)"))
        return Single.just(template)
    }
}
