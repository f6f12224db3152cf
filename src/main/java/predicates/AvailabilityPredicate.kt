package predicates

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.search.SearchModel
import io.reactivex.rxjava3.functions.Predicate

/** Keeps the search hits that can be watched now, as the search model judges them (SearchResponseMapper). */
class AvailabilityPredicate(private val searchModel: SearchModel) : Predicate<ContentData> {
    override fun test(item: ContentData): Boolean = searchModel.isAvailable(item)
}
