/*
 * Browse page for shows whose title, subtitle and content query come from a page model chosen in
 * onCreate. A non-empty "network" argument selects a per-network model; otherwise the general
 * model applies the active filter. Each model's source builds a SERIES data source whose
 * CompositeRequest has a recommendation primary and a search fallback, and writes the same values
 * under different keys into each.
 */
package app.ondemand.shows

import android.os.Bundle
import app.browse.BrowseBaseFragment
import app.disk.LocalizedStrings
import app.epg.ServiceHolder
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.CompositeRequest
import com.symerex.client.connect.core.datasources.RecommendationRequest
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.recording.SeriesQueryParams
import com.symerex.client.connect.core.util.ImmutableMap
import filter.FilterModel
import model.ContentItem

class ShowsFragment : BrowseBaseFragment() {

    val dictionary: LocalizedStrings = AppManager.dependencies.getLocalizedStrings()

    override fun getLayoutType(): Int {
        // fails early if the page model has not been set up in onCreate
        pageModel
        return 2
    }

    override fun createContentSource(): ServiceHolder {
        return pageModel.source
    }

    override fun getSectionName(): String {
        return pageModel.title
    }

    override fun getReferrerCategory(): ContentInfo.ReferrerCategoryType {
        // fails early if the page model has not been set up in onCreate
        pageModel
        return ContentInfo.ReferrerCategoryType.BROWSE_SHOWS
    }

    override fun getTitle(): String = pageModel.subtitle

    lateinit var pageModel: ShowsPageModel
    var network: String = ""
    override fun onCreate(bundle: Bundle?) {
        // A missing arguments bundle or key falls back to "", which selects the general page
        // below.
        network = arguments?.getString("network") ?: ""
        filterProvider = buildFilterConfig("filter_config_shows")
        // For example, network "ABC" yields NetworkPageModel with no filter, while "" yields
        // ShowsPageModel using filterProvider.
        pageModel = if (network.isNotEmpty()) NetworkPageModel(network, dictionary) else ShowsPageModel(dictionary, filterProvider)
        filtersEnabled = clientConfig.getBoolean("enable_filter_feature_shows_movies")
        // Called last, so pageModel, filterProvider and filtersEnabled are already set if the base
        // class reads them during creation.
        super.onCreate(bundle)
    }

    /**
     * Open so NetworkPageModel can replace the title, source and subtitle.
     */
    open class ShowsPageModel(private val dictionary: LocalizedStrings, private val filter: FilterModel?) : ContentItem {
        override val title: String
            get() = dictionary.getString(2132017324)

        /**
         * The getter builds a fresh data source and request on each read, so filter changes are
         * picked up the next time it is read.
         */
        override val source: ServiceHolder
            get() {
            val dataSource = ContentDataSourceFactory.createSource2(ContentDataSource.Type.SERIES)
            // The series source must supply a CompositeRequest with a
            // RecommendationRequest primary and a SearchRequest fallback; any other type throws
            // ClassCastException.
            val queryParams = dataSource.getRequest() as CompositeRequest
            val qP: SeriesQueryParams = queryParams!!.primary as RecommendationRequest
            val qP2: SeriesQueryParams = queryParams!!.fallback as SearchRequest
            // A blank searchValue is skipped, so no empty filter value is sent. With genre
            // "drama", the primary gets genre=drama and the fallback gets genre_list=drama.
            if (filter != null) {
                val parentalRating = filter.activeRating
                if (parentalRating != null && parentalRating.searchValue.length > 0) {
                    qP.put("parental_rating", parentalRating.searchValue, false)
                    qP2.put("child_protection_rating", parentalRating.searchValue, false)
                }
                val genre = filter.activeGenre
                if (genre != null && genre.searchValue.length > 0) {
                    qP.put("genre", genre.searchValue, false)
                    qP2.put("genre_list", genre.searchValue, false)
                }
            }
            // The same request object is returned, now carrying the edits made to its primary and
            // fallback.
            return ServiceHolder(5, dataSource, queryParams)
            }

        override val subtitle: String
            get() = "Shows"

    }

    /**
     * The null filter means the general filter logic never applies here; this source ignores
     * filters entirely.
     */
    class NetworkPageModel(val network: String, val dictionary: LocalizedStrings) : ShowsPageModel(dictionary, null) {
        override val title: String
            get() = dictionary.formatWithReplacements(2132018924, ImmutableMap.of(network, "{NETWORK_NAME}"))


        override val source: ServiceHolder
            get() {
            val dataSource = ContentDataSourceFactory.createSource2(ContentDataSource.Type.SERIES)
            val queryParams = dataSource.getRequest() as CompositeRequest
            val qP: SeriesQueryParams = queryParams!!.primary as RecommendationRequest
            val qP2: SeriesQueryParams = queryParams!!.fallback as SearchRequest
            // The primary request uses the key "network" and the fallback uses "provider_networks"
            // for the same value.
            qP.put("network", network, false)
            qP2.put("provider_networks", network, false)
            return ServiceHolder(5, dataSource, queryParams)
            }

        override val subtitle: String
            get() = "TV/Network Details"
    }
}
