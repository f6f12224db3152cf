package app.aggregator.sources

import app.epg.ServiceHolder
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.pcd.PCDPathResolver

/**
 * The client's own data sources of aggregator sections: a section's query ("app:..." paths and
 * the search/carousel services) resolved into a data source and its request, as the section
 * loader resolves them. The section key only names the section in the log.
 */
object ContentSourceRegistry {

    /** The source of [query], or null when it names none (the page then shows the section's own items). */
    @JvmStatic
    fun createSource(key: String?, query: String?): ServiceHolder? {
        if (query.isNullOrEmpty()) {
            return null
        }
        val holder = PCDPathResolver().resolveDataSource(query, emptyMap(), null, null)
        if (holder == null) {
            AppLogger.getInstance().debug("ContentSourceRegistry", "No client source for section {} ({})", key, query)
        }
        return holder
    }

    /**
     * The source of a See All screen's section: the section id names it, the full search query is
     * resolved (as [createSource]); null when the query names no client source.
     */
    @JvmStatic
    fun findHolder(sectionId: String?, fullSearchQuery: String?): ServiceHolder? = createSource(sectionId, fullSearchQuery)
}
