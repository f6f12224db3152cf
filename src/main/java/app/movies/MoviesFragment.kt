/*
 * Provides a movies browse screen that chooses a page model from the "network" argument in
 * onCreate: a general model with rating and genre filters, or a network model limited to one
 * network. The model supplies the title, subtitle and ServiceHolder data source. Both models build
 * a MOVIE source whose request is a composite of a recommendation request and a search fallback,
 * and each restriction is written to both requests under different key names. pageModel is
 * lateinit and every getter reads it, so onCreate assigns it before calling super.onCreate.
 */
package app.movies

import android.os.Bundle
import app.browse.BrowseBaseFragment
import app.epg.ServiceHolder
import app.disk.LocalizedStrings
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.CompositeRequest
import com.symerex.client.connect.core.datasources.RecommendationRequest
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ImmutableMap
import filter.FilterModel
import model.ContentItem

class MoviesFragment : BrowseBaseFragment() {
    /**
     * Assigned in the init block during construction, before onCreate passes it to a page model.
     */
    val dictionary: LocalizedStrings
    lateinit var pageModel: DefaultMoviesPageModel
    /**
     * An empty string selects the general model.
     */
    var network = ""

    // Requires the page model to be set; the layout is the same for every model.
    override fun getLayoutType(): Int = pageModel.let { 2 }
    /**
     * The page title is the model's subtitle, and the section name its title.
     */
    override fun getTitle(): String = pageModel.subtitle
    override fun getSectionName(): String = pageModel.title
    override fun getReferrerCategory(): ContentInfo.ReferrerCategoryType =
        pageModel.let { ContentInfo.ReferrerCategoryType.BROWSE_MOVIES }

    override fun createContentSource(): ServiceHolder {
        // Each call builds a fresh source, because the model's source is a computed getter.
        return pageModel.source
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val arguments : Bundle? = arguments
        // A missing bundle or key gives the empty string.
        this.network = arguments?.getString("network") ?: ""
        // The filter config is built in both cases but only the general model receives it; the
        // network model passes null, so it applies no rating or genre filter.
        filterProvider = buildFilterConfig("filter_config_movies")
        pageModel = if (network.isNotEmpty()) {
            NetworkMoviesPageModel(network, dictionary)
        } else {
            DefaultMoviesPageModel(dictionary, filterProvider)
        }
        filtersEnabled = clientConfig.getBoolean("enable_filter_feature_shows_movies")
        super.onCreate(savedInstanceState)
    }

    open class DefaultMoviesPageModel(private val dictionary: LocalizedStrings, private val filterSettings: FilterModel?) : ContentItem {
        override val title: String
            get() = dictionary.getString(R.string.browse_section_movies)

        override val subtitle: String
            get() = "Movies"

        /**
         * Recomputed on every access, so filter changes made between accesses apply to the next
         * source built.
         */
        open override val source: ServiceHolder
            get() {
                val recDataSource = ContentDataSourceFactory.createSource2(ContentDataSource.Type.MOVIE)
                // Assumes the MOVIE source returns a CompositeRequest with a
                // recommendation primary and a search fallback; any other shape throws
                // ClassCastException.
                val composite =  recDataSource.getRequest() as CompositeRequest
                val recRequest = composite.primary as RecommendationRequest
                val searchRequest = composite.fallback as SearchRequest
                val rating = filterSettings?.activeRating
                // An empty searchValue is skipped; a rating with searchValue "" leaves both
                // requests unchanged.
                if (rating != null && rating.searchValue.length > 0) {
                    recRequest.put("parental_rating", rating.searchValue, false)
                    searchRequest.put("child_protection_rating", rating.searchValue, false)
                }
                // The genre goes to the recommendation request as "genre" and to the search
                // request as "genre_list".
                val genre = filterSettings?.activeGenre
                if (genre != null && genre.searchValue.length > 0) {
                    recRequest.put("genre", genre.searchValue, false)
                    searchRequest.put("genre_list", genre.searchValue, false)
                }
                return ServiceHolder(5, recDataSource, composite)
            }
    }

    /**
     * The parent's filter settings are always null here; title, subtitle and source are all
     * overridden.
     */
    class NetworkMoviesPageModel(private val network: String, private val dictionary: LocalizedStrings) : DefaultMoviesPageModel(dictionary, null) {
        override val title: String
            get() = dictionary.formatWithReplacements(R.string.browse_section_movies_network, ImmutableMap.of(network, "{NETWORK_NAME}"))

        override val subtitle: String
            get() = "Movies/Network Details"

        override val source: ServiceHolder
            get() {
            val networkMoviesDataSource = ContentDataSourceFactory.createSource2(ContentDataSource.Type.MOVIE)
            val composite = networkMoviesDataSource .getRequest() as CompositeRequest
            val recommendationRequest = composite.primary as RecommendationRequest
            val searchRequest = composite.fallback as SearchRequest
            // The same network value filters both requests, under "network" and
            // "provider_networks".
            recommendationRequest.put("network", network, false)
            searchRequest.put("provider_networks", network, false)
            return ServiceHolder(5, networkMoviesDataSource, composite)
            }
    }

    /**
     * Runs at construction, so dictionary is available before onCreate.
     */
    init {
        dictionary = AppManager.dependencies.getLocalizedStrings()
    }
}
