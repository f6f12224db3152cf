package featured

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/**
 * Caps the items a PCD carousel loaded at [maxItems] (CarouselTaskHolder passes one more than the
 * configured row length, so the row can tell that more exist), keeping their order.
 */
class FeaturedItemsMapper(private val maxItems: Int) : Function<List<ContentData>, SingleSource<List<ContentData>>> {

    override fun apply(items: List<ContentData>): SingleSource<List<ContentData>> = Single.just(items.take(maxItems))
}
