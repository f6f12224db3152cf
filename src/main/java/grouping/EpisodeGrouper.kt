package grouping

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentUtils
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Supplier

/**
 * Groups a series' episodes when subscribed, by kind. Kind 1 (app.content3.ContentMapper kind 7,
 * its only user): the episodes by season number ([ContentUtils.getSeasonNumber]), seasons in the
 * order their first episode comes in [episodes], each season's episodes in list order.
 */
class EpisodeGrouper(private val episodes: List<ContentData>, private val kind: Int) : Supplier<SingleSource<Any>> {

    override fun get(): SingleSource<Any> = when (kind) {
        1 -> Single.just(episodes.groupByTo(LinkedHashMap()) { ContentUtils.getSeasonNumber(it) })
        else -> throw IllegalStateException("No episode grouper of kind $kind")
    }
}
