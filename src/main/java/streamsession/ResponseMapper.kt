package streamsession

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.datasources.RecommendationDataSource
import com.symerex.client.rest.data.RecommendationsResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/**
 * Steps chosen by [kind]. Kind 3: a page of recommendations for [source] (a RecommendationDataSource)
 * becomes its items as content (on-demand items, programs and series; other references are left
 * out), and the source pages on past it.
 */
class ResponseMapper(private val source: Any, private val kind: Int) : Function<RecommendationsResponse, ObservableSource<ContentData>> {

    override fun apply(response: RecommendationsResponse): ObservableSource<ContentData> {
        if (kind != 3) {
            throw IllegalStateException("ResponseMapper kind $kind has no step")
        }
        val items = response.recommendations.orEmpty()
        (source as RecommendationDataSource).onPageLoaded(items.size, response.total)
        return Observable.fromIterable(items.mapNotNull { item ->
            when (item.ref_type) {
                "vod" -> item.vod?.let { ContentDataMapper.fromVod(it) }
                "program" -> item.program?.let { ContentDataMapper.fromProgram(it) }
                "series" -> item.series?.let { ContentDataMapper.fromSeries(it) }
                else -> null
            }
        })
    }
}
