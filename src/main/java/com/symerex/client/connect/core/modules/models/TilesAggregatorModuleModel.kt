/*
 * Turns the tiles returned by an aggregator request into a stream of module sections. A subclass
 * supplies the raw Tiles through fetchTileList. fetchModules drops tiles it cannot or should not
 * show and wraps each remaining tile in a loadable: a TemplateLoadable for "app:" queries resolved
 * by DataSourceFactory, or a SectionLoadable otherwise. It loads each one and hands the mapped
 * contents to tilesHelper.buildSection. tilesBySectionId is the state shared between the loading
 * step, which stores each tile, and the mapping step, which looks it up again by the loadable's
 * sectionId.
 */
package com.symerex.client.connect.core.modules.models

import android.content.Context
import com.symerex.client.auth.TokenRefreshTask
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse.Tiles
import com.symerex.client.connect.core.aggregator.rest.Tile
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentMapper
import com.symerex.client.connect.core.datasources.ErrorHandlerAction
import com.symerex.client.connect.core.datasources.RelatedToRecentsDataSource as RelatedToRecents
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner
import com.symerex.client.vending.VendingManager
import sections.ModuleSection
import sources.DataSourceFactory
import loadables.Loadable
import loadables.SectionLoadable
import loadables.TemplateLoadable
import offers.ServiceInfo
import aggregator.AggregatorModel
import rx.Observable
import rx.internal.util.ScalarSynchronousObservable
import rx.schedulers.Schedulers
import injection.Components
import java.util.Collections

/**
 * Base class for the models of Aggregator modules.
 *
 * Fetches from an AggregatorModel the Tiles to be deserialized into ModuleSection elements.
 */
abstract class TilesAggregatorModuleModel(
    val aggregatorModel: AggregatorModel, context: Context
) : BaseModuleModel() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Read in the mapping step for the "hide_unsubscribed_services" flag, which turns on filtering
     * of the "services" tile.
     */
    val clientConfig: ClientConfig =
        (AppManager.appComponent as Components.AppComponent).clientConfig()
    /**
     * Supplies purchasedOfferIds, which decide whether each service item in the "services" tile
     * counts as subscribed.
     */
    val vendingManager: VendingManager = VendingManager.getInstance()
    /**
     * Queried once per tile in the filter step, so a change in lite UX mode affects tiles emitted
     * after it.
     */
    val profileManager: ProfileManager =
        (AppManager.appComponent as Components.AppComponent).profileManager()
    val logger: AppLogger = AppLogger.getInstance()
    /**
     * Only the application context is kept, so the model does not hold on to a shorter-lived
     * context; this is the value passed to fetchTileList.
     */
    val context: Context = context.applicationContext
    /**
     * Keys are the hashCode strings of Tiles objects, written in flatMap and read in map. It is
     * synchronized because subscription happens on a new thread while app data sources deliver on
     * the io scheduler.
     */
    val tilesBySectionId: MutableMap<String, Tiles> =
        Collections.synchronizedMap(HashMap())
    /**
     * Chooses the template id for each tile and builds the final ModuleSection from mapped
     * contents and the stored tile.
     */
    val tilesHelper: ConnectTester = ConnectTester()
    /**
     * create(id, query) returns a pair whose first value is the ContentDataSource and whose second
     * value is passed along to TemplateLoadable.
     */
    val dataSourceFactory =
        DataSourceFactory()

    /**
     * Fetch from an AggregatorModel the Tiles to be deserialized into ModuleSection elements.
     *
     * @param sections the section names to be fetched; a tile is kept when its id contains one of them
     * @return an Observable with the ModuleSection built for each matching tile
     */
    override fun fetchModules(vararg sections: String): Observable<ModuleSection?> {
        // Copied once so the filter lambda can check emptiness and loop over it; an empty list
        // means no filtering by section name.
        val listSections = sections.toList()
        // Order of operators: load errors go to ErrorHandlerAction, each subscription first runs
        // TokenRefreshTask, and the upstream fetch is subscribed on a fresh thread.
        return fetchTileList(
            context,
            aggregatorModel
        )
            .doOnError(
                ErrorHandlerAction(
                    this, 7
                )
            )
            .doOnSubscribe(
                TokenRefreshTask(
                    this, 10
                )
            )
            .subscribeOn(Schedulers.newThread())
            .filter { tiles ->
                // Filter out network and service tiles in lite UX mode
                val isLiteUXMode =
                    profileManager.isLiteUXMode
                // Only the first item decides. A tile is dropped in lite UX mode when that item's
                // ref_type is "network" or its extended "type" property is the SERVICE name. The
                // hasItems check comes first, so index 0 is only read when hasItems passes.
                val isNetworkTile = isLiteUXMode && AccessibilityTextJoiner.hasItems(
                    tiles.tile_items
                ) && ("network" == tiles.tile_items[0].ref_type || Tile.ExternalType.SERVICE.getName() == tiles.tile_items[0].getExtendedProperty(
                    "type"
                ))
                if (isNetworkTile) {
                    return@filter false
                }
                // A tile survives only if hasItems accepts its items or hasText accepts its query.
                var result =
                    AccessibilityTextJoiner.hasItems(
                        tiles.tile_items
                    ) || AccessibilityTextJoiner.hasText(
                        tiles.tile_query
                    )
                // Matching is by substring on the tile id. For example, with sections ("movies"),
                // the ids "movies" and "top_movies_row" are kept and "series_row" is dropped.
                if (result && !listSections.isEmpty()) {
                    var isSection = false
                    for (sect in listSections) {
                        isSection =
                            tiles.id.contains(sect)
                        if (isSection) break
                    }
                    result = isSection
                }
                result
            }
            .flatMap { tiles ->
                val index: Int = DEFAULT_INDEX
                // Tiles with equal hash codes share one key, so the later tile replaces the
                // earlier one in the map.
                val sectionId = tiles.hashCode().toString()
                val templateId =
                    tilesHelper.templateIdFor(tiles)
                // Stored before loading starts, so the map step can always find the tile for any
                // loadable built from it.
                tilesBySectionId[sectionId] = tiles
                var iLoadable: Loadable? = null
                // Only "app:" queries whose items pass hasElements use a data source. Every other
                // tile, including an "app:" query without items, becomes a SectionLoadable.
                if (tiles.tile_query.startsWith("app:") && AccessibilityTextJoiner.hasElements(
                        tiles.tile_items
                    )
                ) {
                    // App data source: resolved through the DataSourceFactory
                    val metadata =
                        ConnectTester.findExtendedMetadata(
                            "tile_id",
                            tiles
                        )
                    // A "tile_id" extended metadata value, when present, replaces tiles.id as the
                    // key given to the factory.
                    val id =
                        if (metadata != null) metadata.field_value else tiles.id
                    val pair =
                        dataSourceFactory.create(id, tiles.tile_query)
                    if (pair != null) {
                        val source: ContentDataSource? = pair!!.first
                        if (source != null) {
                            // Caps the data source at 16 items before the loadable is built around
                            // it.
                            source.setLimit(16)
                        }
                    }
                    // When the factory returns null or a pair with a null source, iLoadable stays
                    // null. The tile is then logged as unsupported and produces nothing.
                    if (pair != null && pair.first != null) {
                        val pageLoadable =
                            TemplateLoadable(
                                pair.first!!, pair.second
                            )
                        pageLoadable.sectionId = sectionId
                        pageLoadable.templateId = templateId
                        iLoadable = pageLoadable
                    }
                    if (iLoadable == null) {
                        logger.info(
                            TilesAggregatorModuleModel::class.java.name,
                            "Aggregator section not supported: " + tiles.tile_name
                        )
                    } else {
                        logger.info(
                            TilesAggregatorModuleModel::class.java.name,
                            "App data source recognized: " + tiles.tile_name + " " + tiles.tile_query
                        )
                    }
                } else {
                    logger.info(
                        TilesAggregatorModuleModel::class.java.name,
                        "Aggregator provided data for section: " + tiles.tile_name
                    )
                    val pageLoadable =
                        SectionLoadable(tiles)
                    pageLoadable.sectionId = sectionId
                    pageLoadable.templateId = templateId
                    iLoadable = pageLoadable
                }

                if (iLoadable == null) {
                    // Returning empty instead of an error lets the outer stream continue with the
                    // other tiles.
                    return@flatMap Observable.empty<Loadable>()
                } else {
                    val loadable = iLoadable
                    // startWith emits the loadable itself before whatever load() emits, so map
                    // sees it at least once. A load failure is logged and turned into completion,
                    // which ends only this tile's inner stream.
                    var obs =
                        loadable!!.load()
                            .startWith(ScalarSynchronousObservable.create(loadable))
                            .onErrorResumeNext { error ->
                                val index: Int = DEFAULT_INDEX
                                val logger = AppLogger.getInstance()
                                logger.error(
                                    TilesAggregatorModuleModel::class.java.name,
                                    "Error Loading: %s query: %s error: %s",
                                    tiles.tile_name,
                                    tiles.tile_query,
                                    error.localizedMessage
                                )
                                Observable.empty<Loadable>()
                            }
                    if (tiles.tile_query.startsWith("app:") && AccessibilityTextJoiner.hasElements(
                            tiles.tile_items
                        )
                    ) {
                        log("Loading: " + tiles.tile_name + " query: " + tiles.tile_query)
                        // Only app data sources switch delivery to the io scheduler; section tiles
                        // continue on the subscribing thread.
                        obs = obs.observeOn(Schedulers.io())
                    }
                    return@flatMap obs
                }
            }
            .map { loadable ->
                val index: Int = DEFAULT_INDEX
                // Runs once per emitted loadable, which for one tile means the startWith emission
                // plus every emission from load().
                log("~~~ Loaded: $loadable")
                if (loadable is TemplateLoadable) {
                    val templateId =
                        loadable.templateId
                    var contents: List<ContentData> =
                        ContentMapper.mapContents(
                            templateId,
                            loadable.contentData
                        )
                    val tile = tilesBySectionId[loadable.sectionId]
                    // A missing tile yields an empty query, so none of the placeholder checks
                    // below match.
                    var query = if (tile != null) tile.tile_query else null
                    if (query == null) {
                        query = ""
                    }
                    if (tile != null && AccessibilityTextJoiner.isNotEmptyList(
                            contents
                        )
                    ) {
                        // Only the first match among series, movies and related applies. The
                        // source is cast to RelatedToRecents, whose contentData supplies the
                        // title. For example, "More like {TITLE}" with a content title "Alpha"
                        // becomes "More like Alpha".
                        val isSeries = query.contains("related_to_series")
                        val isMovies = query.contains("related_to_movies")
                        val isRelated = query.contains("related_titles")
                        val related = loadable.source
                        if (isSeries) {
                            val content = (related as RelatedToRecents).contentData
                            val title =
                                if (AccessibilityTextJoiner.hasText(
                                        content.getSeriesTitle()
                                    )
                                ) content.getSeriesTitle() else content.title
                            // The stored Tiles is changed in place, so once the placeholder is
                            // replaced, later emissions for the same tile leave the name as it is.
                            tile.tile_name = tile.tile_name.replace("{SERIES}", title)
                        } else if (isMovies) {
                            val content = (related as RelatedToRecents)
                                .contentData
                            tile.tile_name = tile.tile_name.replace("{TITLE}", content.title)
                        } else if (isRelated) {
                            val content = (related as RelatedToRecents)
                                .contentData
                            // The series title is used only when the content type is SERIES and
                            // that title has text; otherwise the plain title is used.
                            val title = if (content.type === ContentData.Type.SERIES && AccessibilityTextJoiner.hasText(
                                    content.getSeriesTitle()
                                )
                            ) content.getSeriesTitle() else content.title
                            tile.tile_name = tile.tile_name.replace("{TITLE}", title)
                        }
                    }
                    // The tile may be null here when no entry was found for the sectionId.
                    return@map tilesHelper.buildSection(contents, tile)
                } else if (loadable is SectionLoadable) {
                    val templateId =
                        loadable.templateId
                    var contents: List<ContentData> =
                        ContentMapper.mapContents(
                            templateId,
                            loadable.contentDataList
                        )
                    val sectionId =
                        loadable.sectionId
                    val tileId = loadable.tiles.id
                    val tile = tilesBySectionId[sectionId]
                    // Service filtering applies only to a tile whose id equals "services",
                    // ignoring case, and only when the config flag is on.
                    if ("services".equals(tileId, ignoreCase = true)) {
                        if (clientConfig.getFlag(
                                "hide_unsubscribed_services"
                            )
                        ) {
                            val filteredData: MutableList<ContentData> =
                                ArrayList()
                            for (data in contents) {
                                var subscribed = true
                                // Items that are not SERVICE type are always kept, and a service
                                // without serviceInfo is always dropped.
                                if (data.type === ContentData.Type.SERVICE) {
                                    val serviceInfo: ServiceInfo? =
                                        data.serviceInfo
                                    if (serviceInfo != null) {
                                        val purchasedIds: List<String> =
                                            vendingManager.purchasedOfferIds
                                        val offerIds: List<String> =
                                            serviceInfo.ids
                                        // Kept when any of the service's offer ids was purchased.
                                        // For example, offers [a, b] with purchases [b] are kept,
                                        // and any offers with no purchases are dropped.
                                        subscribed =
                                            purchasedIds.isNotEmpty() && offerIds.any { id -> purchasedIds.contains(id) }
                                    } else {
                                        subscribed = false
                                    }
                                }
                                if (subscribed) filteredData.add(data)
                            }
                            // A single remaining service is not shown
                            contents = if (filteredData.size == 1) emptyList() else filteredData
                        }
                    }
                    return@map tilesHelper.buildSection(contents, tile)
                }
                // Loadables of any other type map to null, which is why the returned stream
                // carries ModuleSection?.
                null
            }
    }

    /**
     * Writes debug-level entries tagged with this class name; used to trace loading and loaded
     * loadables.
     */
    fun log(message: String) {
        logger.debug(TilesAggregatorModuleModel::class.java.name, message)
    }

    /**
     * Fetch the list of tiles described by the given AggregatorModel.
     *
     * @param context the application context
     * @param aggregatorModel the aggregator request to be made
     * @return an Observable with the Tiles
     */
    abstract fun fetchTileList(
        context: Context,
        aggregatorModel: AggregatorModel
    ): Observable<Tiles>
}
