package series

import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.data.SeriesData
import io.reactivex.rxjava3.functions.Function

/**
 * Kind 0: the content item of a fetched series (ContentDataMapper.fromSeries); its only user is the
 * series lookup by id [inventoryRef] in core.util.ContentRefUtils.getContentData.
 */
class ContentMapper(private val inventoryRef: String?, private val kind: Int) : Function<Any, Any> {
    override fun apply(input: Any): Any = when (kind) {
        0 -> ContentDataMapper.fromSeries(input as SeriesData)
        else -> throw IllegalArgumentException("series.ContentMapper kind $kind (series $inventoryRef) has no mapping")
    }
}
