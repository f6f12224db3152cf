package pagedata

import app.series.EpisodeContent
import app.series.EpisodeLists
import app.series.SeasonProvider
import app.series.SeriesContent
import com.symerex.client.connect.core.datasources.ContentData

/**
 * The phone's series/episode details page as its page loader reports to it: the series or the
 * episode shown, the season selector and its episode rows, the series' other items, a refresh of
 * the shown item, and a failed load.
 */
interface ContentLoadListener {

    /** The item the page shows now, or null before the first load. */
    fun getContentData(): Any?

    fun showContent(content: SeriesContent)

    fun onEpisodeLoaded(episodeContent: EpisodeContent)

    /** The season selector, added only when a season has playable or upcoming episodes. */
    fun addRelatedSection(seasonProvider: SeasonProvider, episodeList: EpisodeLists?)

    /** The rows of the selected season; a null list means the season has no episodes. */
    fun onSectionsLoaded(episodeList: EpisodeLists?, message: String?)

    /** The series' other items, shown below the episodes. */
    fun onItemsLoaded(items: List<ContentData>)

    /** The shown item was fetched again (e.g. its playback state changed). */
    fun onDataRefreshed(contentData: ContentData)

    fun showError(e: Throwable)
}
