package pagedata

import app.series.EpisodeContent
import app.series.SeriesContent
import com.symerex.client.connect.core.AppManager
import tv.inline.ContentWrapper

/**
 * What the phone's series/episode details page asks for: the item (refId, refType, sharedId) and
 * the profile it is shown to. Its page source loads the item: a series ("series" refType) loads
 * as a SeriesContent, any other item as an EpisodeContent by its own ref.
 */
class ContentRequest(val refId: String, val refType: String, val sharedId: String?, val profileId: String?) {

    /** The source the page loads; set by the page before the load starts. */
    var pageSource: ContentWrapper? = null

    /** The loaded episode, when the page shows an episode. */
    val episode: EpisodeContent?
        get() = pageSource as? EpisodeContent

    /** The loaded series, when the page shows a series. */
    val series: SeriesContent?
        get() = pageSource as? SeriesContent

    /** The shown episode's series, once the page's presenter has loaded it with the page's sections. */
    var episodeSeries: SeriesContent? = null

    /** The series the page belongs to: the series shown, or the shown episode's series (loaded). */
    val seriesContent: SeriesContent
        get() = series ?: episodeSeries!!

    /** A series to load, with its options and personalization, as the inline loader gives a series (InlineLoaderFactory). */
    fun seriesOf(seriesId: String): SeriesContent =
        SeriesContent(seriesId, AppManager.dependencies.getProfileManager().userRegions).also {
            it.seriesOptions = com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsHelper(AppManager.dependencies)
            it.personalization = AppManager.dependencies.getProfileRepository()
        }

    fun createPageSource(): ContentWrapper {
        return if ("series" == refType) {
            seriesOf(refId)
        } else {
            // an episode loads by its own ref, as a picked episode does (loadDetails): its shared ref is its series'
            // group of airings and videos, no episode, and its Watch would not resolve to one item
            EpisodeContent(EpisodeContent.EpisodeBuilder(refId, refType, sharedId ?: "", false))
        }
    }
}
