package seriesdetail

import com.symerex.client.connect.core.datasources.ContentData

/**
 * The data of a series details screen: the series and its latest episode (app.browse.CallbackDispatcher2
 * kind 15 sets the latest episode, titled after the series).
 */
open class SeriesDetailModel {

    /** The series itself; null until it is loaded. */
    var seriesData: ContentData? = null

    /** The newest episode of the series; null until one is loaded. */
    var latestEpisode: ContentData? = null
}
