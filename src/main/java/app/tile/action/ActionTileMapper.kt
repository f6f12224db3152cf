/*
 * Maps an action button tile to a grid layout name and a data-source holder. gridType reads the
 * tile's template. buildDataSource checks the tile query for known endpoint names in a fixed order
 * and turns the query string into request parameters. It then pairs a source from
 * ContentDataSourceFactory with that request in a ServiceHolder. A popularity query also gets a
 * search fallback request, and both go into a CompositeRequest.
 */
package app.tile.action

import app.epg.ServiceHolder
import app.tiles.ActionButtonTile
import com.symerex.client.connect.core.datasources.CompositeRequest
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.RecommendationRequest
import com.symerex.client.connect.core.datasources.SearchParams
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.EpgDataLoader
import com.symerex.client.connect.core.util.RequestParamUtils

/** Builds the data source and the grid type for an [ActionButtonTile]. */
class ActionTileMapper(val actionButtonTile: ActionButtonTile) {

    /** The grid display type: "poster_grid" or "landscape_grid". */
    fun gridType(): String {
        // Case-insensitive: "Landscape_Card" gives landscape_grid, while "poster_landscape" and a
        // template with neither word give poster_grid.
        return if (!actionButtonTile.template.contains("poster", true) && actionButtonTile.template.contains("landscape", true)) "landscape_grid" else "poster_grid"
    }

    /**
     * Build a data source from the tile's query, or null if the query names no known endpoint.
     */
    fun buildDataSource(): ServiceHolder? {
        val query = actionButtonTile.tileQuery
        // Checked first, so a query naming both popular.json and search.json is treated as a
        // popularity query.
        if (query.contains("popular.json")) {
            var extracted = RecommendationRequest()
            // the query parameters, starting at '?'
            val paramsFromQuery = query.indexOf('?').let { if (it < 0) "" else query.substring(it) }
            // A query without '?' applies an empty string, so the request keeps its defaults.
            extracted.applyQuery(paramsFromQuery, true)
            extracted.returnRefType = false
            RequestParamUtils.normalize(extracted.params)
            // The search parameters come from the normalized recommendation request, then
            // ref_types is set from the tile.
            val recParams = EpgDataLoader.createSearchParams(extracted)
            recParams.put("ref_types", actionButtonTile.searchRefTypes, false)
            var searchRequest = SearchRequest(recParams)
            searchRequest.fallbackEnabled = true
            searchRequest.returnRefType = false
            RequestParamUtils.normalize(searchRequest.params)
            // The recommendation request comes first and the fallback search second.
            val compositeRequest = CompositeRequest(extracted, searchRequest)
            val dataSource = ContentDataSourceFactory.createSource(ContentDataSource.Type.POPULARITY_RECOMMENDATION_WITH_FALLBACK)
            return ServiceHolder(5, dataSource, compositeRequest)
        }
        if (query.contains("details.json") || query.contains("search.json") || query.contains("shared.json")) {
            var dataSource = SearchParams()
            // True whenever "shared" appears anywhere in the query, parameters included, not only
            // for shared.json.
            dataSource.sharedGrouping = query.contains("shared")
            val paramsFromQuery3 = query.indexOf('?').let { if (it < 0) "" else query.substring(it) }
            dataSource.applyQuery(paramsFromQuery3, true)
            dataSource.returnRefType = false
            RequestParamUtils.normalize(dataSource.params)
            val dataSource2 = ContentDataSourceFactory.createSource(ContentDataSource.Type.FULL_SEARCH_QUERY)
            return ServiceHolder(5, dataSource2, dataSource)
        }
        // Null when no known endpoint name appears, for example a query that names only some other
        // JSON file.
        return null
    }
}
