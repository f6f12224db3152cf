/*
 * Maps a SearchPage to its item list inside an Rx chain, returning an empty list whenever
 * StringUtils.hasItems rejects the page's items.
 */
package app.series

import app.search.SearchPage
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Function

object ContentListMapper : Function<SearchPage, List<ContentData>> {
    override fun apply(response: SearchPage): List<ContentData> {
        val items = response.items
        return if (!StringUtils.hasItems(items)) emptyList() else items
    }
}
