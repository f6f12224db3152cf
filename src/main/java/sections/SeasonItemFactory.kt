package sections

import com.symerex.client.connect.core.datasources.ContentData

/**
 * A titled row of the series' other items below the episodes of the phone's series/episode
 * details page (SeriesEpisodeDetailsActivity.onItemsLoaded, its only user), shown by a
 * [ContentWrapper]. [seriesId] names the series the items belong to; [showViewAll] marks a row that
 * offers all of them.
 */
class SeasonItemFactory(
        val title: String?,
        val subtitle: String?,
        val moduleId: String?,
        val items: List<ContentData>,
        val moduleType: String?) {

    var showViewAll: Boolean = false

    var seriesId: String? = null
}
