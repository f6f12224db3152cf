package content

import app.search.SearchPage
import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Function

/**
 * Turns a loaded list into the page a list source emits. Kind 15 (the videos asked for by id,
 * VodByIdsDataSource): all of them on one page, so no further page follows.
 */
class ContentListMapper(private val kind: Int) : Function<Any, Any> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(list: Any): Any = when (kind) {
        15 -> {
            val items = list as List<ContentData>
            SearchPage(items.size, items, false)
        }
        else -> throw IllegalArgumentException("ContentListMapper kind $kind has no page")
    }
}
