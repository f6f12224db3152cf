/*
 * Compares two values by a field picked by type: ContentData sort key, first int of an IntArray,
 * season number, TrackingState sort order, or OTT provider display order for every other type.
 */
package app.series

import app.adtracking.model.TrackingState
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.OttProviderData
import java.util.Comparator
import app.seasons.SeasonItem

class SortComparator(private val type: Int) : Comparator<Any> {

    override fun compare(o1: Any, o2: Any): Int {
        return when (type) {
            0 -> compareValues((o1 as ContentData).sortKey(), (o2 as ContentData).sortKey())
            1 -> (o1 as IntArray)[0] - (o2 as IntArray)[0]
            2 -> {
                var result = 0
                try {
                    // Descending: seasons numbered 1 and 3 give 3 - 1 = 2, so season 3 sorts
                    // first; an unparsable number leaves 0, ranking them equal.
                    result = Integer.valueOf((o2 as SeasonItem).seasonNumber) - Integer.valueOf((o1 as SeasonItem).seasonNumber)
                } catch (e: NumberFormatException) {
                    // ignore
                }
                result
            }
            3 -> compareValues((o1 as TrackingState).sortOrder, (o2 as TrackingState).sortOrder)
            else -> compareValues((o1 as OttProviderData).displayOrder, (o2 as OttProviderData).displayOrder)
        }
    }
}
