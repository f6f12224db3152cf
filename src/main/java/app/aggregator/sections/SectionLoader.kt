/*
 * Turns the tile groups emitted by a subclass's fetchTiles into TileSection items. loadSections
 * first drops groups that lite UX mode hides, that are empty, or that match none of the requested
 * names. Each remaining group is then wrapped in a loadable: a ContentLoadedEvent resolved through
 * PCDPathResolver for "app:" queries, or an AggregatorLoadable for server-provided items.
 * concatMapEager loads these concurrently but emits them in fetch order. A post-processing step
 * finds each group again in tilesById by its category key, fills title placeholders, filters
 * services and builds the section through TileMapper.
 */
package app.aggregator.sections

import android.content.Context
import io.reactivex.rxjava3.core.Observable as Observable2
import app.stats.DispatchRunnable
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.aggregator.rest.Tile
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.DataSourceFilter
import com.symerex.client.connect.core.datasources.RelatedToRecentsDataSource as RelatedToRecents
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.util.StringUtils
import com.symerex.client.vending.VendingManager
import io.reactivex.rxjava3.internal.operators.maybe.MaybeEmpty
import io.reactivex.rxjava3.internal.operators.maybe.MaybeJust
import loadables.AggregatorLoadable
import app.carousel.CarouselEvent
import loadables.ContentLoadedEvent
import app.aggregator.tiles.TileSection
import com.symerex.client.connect.core.pcd.PCDPathResolver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import tiles.TileRepository
import java.util.Collections

/**
 * Helper class to host logic for loading the tiles of a requested type.
 * Subclasses provide the tiles relevant for the given application.
 */
abstract class SectionLoader(
    private val aggregatorModel: TileRepository,
    context: Context
) : SectionLoaderBase() {
    /**
     * Read once at construction; the services step later checks its hide_unsubscribed_services
     * flag.
     */
    protected val clientConfig: ClientConfig = AppManager.dependencies.getClientConfig()

    /**
     * @return Observable of all tiles relevant to the requested application.
     */
    abstract fun fetchTiles(
        aggregatorModel: TileRepository,
        context: Context
    ): Observable2<AggregatorTileListResponse.Tiles>

    protected val vendingManager: VendingManager = VendingManager.getInstance()
    protected val profileManager: ProfileManager = AppManager.dependencies.getProfileManager()
    protected val logger: AppLogger = AppLogger.getInstance()
    /**
     * Only the application context is kept, and it is what fetchTiles receives.
     */
    protected val appContext: Context = context.applicationContext

    /**
     * Keyed by the group's hashCode string. Written in concatMapEager and read in flatMapMaybe,
     * possibly on different threads because "app:" sources emit from the io scheduler, which is
     * why the map is synchronized.
     */
    internal val tilesById: MutableMap<String, AggregatorTileListResponse.Tiles> =
        Collections.synchronizedMap(HashMap())

    internal val tileMapper: TileMapper =
        TileMapper
    /**
     * Resolves "app:" tile queries into a data source owner and its value; see the concatMapEager
     * step.
     */
    internal val contentSourceRegistry = PCDPathResolver()

    /**
     * Loads the sections for the sections provided. Returns an [Observable2] whose items are
     * instances of [TileSection] representing the page contents.
     * @param sections - sections which will be loaded.
     */
    override fun loadSections(vararg sections: String): Observable2<TileSection> {

        // An empty vararg means no name filter is applied; see the filter below.
        val allowed = sections.asList()

        // fetchTiles runs when loadSections is called, but the logging and clearing below happen
        // on each subscription.
        val result = fetchTiles(aggregatorModel, appContext)
            .doOnSubscribe {
                logMessage("Fetching Tiles")
                // Clearing on subscribe drops the keys from an earlier load. Two overlapping
                // subscriptions share this map, so one can clear entries the other still needs.
                tilesById.clear()
            }
            .doOnComplete(DispatchRunnable(this, 16))
            .observeOn(AndroidSchedulers.mainThread())
            .filter { tiles: AggregatorTileListResponse.Tiles ->
                if (profileManager.isLiteUXMode() && StringUtils.isNotEmptyCollection(tiles.tile_items) &&
                    (("network" == tiles.tile_items[0].ref_type || Tile.ExternalType.SERVICE.getName() == tiles.tile_items[0].getExtendedProperty(
                        "type"
                    )))
                ) {
                    // In lite UX mode, a group whose first item is a "network" ref or an external
                    // service tile is dropped before any validity check.
                    return@filter false
                }

                // Must have tile data or be some other aggregator provided loader.
                val valid =
                    StringUtils.isNotEmptyCollection(tiles.tile_items) || StringUtils.isNotEmpty(tiles.tile_query)

                if (valid && !allowed.isEmpty()) {
                    // The match is a substring match on the group id. For example, the requested
                    // name "movies" keeps the ids "movies" and "home_movies".
                    return@filter allowed.any { tiles.id.contains(it) }
                } else {
                    // With no requested names, any group that has items or a non-empty query
                    // passes.
                    return@filter valid
                }
            }
            .concatMapEager { tiles ->
                // Hashcode to prevent collisions in categories.
                val tileCategory = tiles.hashCode().toString()
                // Computed once here and stored on the loadable, where it later drives the
                // full-bleed filtering.
                val template = TileMapper.getTemplateName(tiles)

                // Maintain the category for mapping.
                tilesById[tileCategory] = tiles

                // Dynamically Maps Client Provided Data Loaders
                var loadable: CarouselEvent? = null

                // Only a group with an "app:" query and no items counts as app-provided. A group
                // with an "app:" query that also has items goes to the AggregatorLoadable branch.
                if (tiles.tile_query.startsWith("app:") && StringUtils.isEmptyList(tiles.tile_items)) {
                    val metadata = TileMapper.findMetadata("tile_id", tiles)
                    val tileId =
                        if (metadata != null) metadata.field_value else tiles.id
                    // Resolved with empty parameters; a null result means the query is
                    // unsupported, and the group then yields nothing.
                    val proto = contentSourceRegistry.resolveDataSource(tiles.tile_query, emptyMap(), null, null)

                    val provider = proto?.owner as ContentDataSource<Any?>?

                    provider?.setLimit(16)

                    // A loadable is built only when both the resolution and a data source owner
                    // exist; otherwise loadable stays null.
                    if (proto != null && provider != null) {
                        loadable = ContentLoadedEvent(provider, proto.value)
                        loadable.category = tileCategory
                        loadable.template = template
                    }

                    if (loadable == null) {
                        logger.info(
                            LOG_TAG,
                            "Aggregator section not supported: " + tiles.tile_name
                        )
                    } else {
                        logger.info(
                            LOG_TAG, "App data source recognized: " +
                                    tiles.tile_name + " " + tiles.tile_query
                        )
                    }
                } else { // Aggregator provided tile items.
                    logger.info(
                        LOG_TAG,
                        "Aggregator provided data for section: " + tiles.tile_name
                    )

                    // This branch also covers groups that have only a non-"app:" query and no
                    // items, since they passed the filter.
                    loadable = AggregatorLoadable(tiles)
                    loadable.category = tileCategory
                    loadable.template = template
                }

                if (loadable == null) {
                    // Emitting nothing lets concatMapEager move on to the next group without
                    // adding a section.
                    return@concatMapEager Observable2.empty<CarouselEvent>()
                }

                // load() completes first, then the loadable itself is emitted. An error is logged
                // by TileErrorHandler and replaced with an empty stream, so one failing group does
                // not end the whole page.
                var source = loadable.load()
                    .andThen(Observable2.just(loadable))
                    .onErrorResumeNext(TileErrorHandler<Any, CarouselEvent>(tiles))

                if (tiles.tile_query.startsWith("app:") && StringUtils.isEmptyList(tiles.tile_items)) {
                    logMessage("Loading: " + tiles.tile_name + " query: " + tiles.tile_query)
                    // Only app-provided loads move to the io scheduler. Aggregator loads are
                    // subscribed on the thread running this mapper, which is the main thread after
                    // observeOn.
                    source = source.subscribeOn(Schedulers.io())
                }

                source
            }
            .flatMapMaybe { loadable ->
                // Post Processing Step
                logMessage("~~~ Loaded: $loadable")

                // Stays null for any other loadable type, which yields an empty Maybe below.
                var sect: TileSection? = null

                if (loadable is ContentLoadedEvent) {
                    val loaderFlags = loadable.template

                    val filteredForFullBleed =
                        DataSourceFilter.filterForFullBleed(
                            loaderFlags,
                            loadable.contentData
                        )

                    val category =
                        loadable.category

                    // This can be null if a newer subscription cleared the map; createSection then
                    // returns null and the group is skipped.
                    val tiles =
                        tilesById[category]

                    val query = tiles?.tile_query ?: ""

                    // Fills the tile name placeholders from the related content.
                    if (tiles != null && StringUtils.hasItems(filteredForFullBleed)) {
                        // The checks run in this order and only the first matching query is used.
                        // The cast to RelatedToRecents assumes that these queries always resolve
                        // to that data source.
                        if (query.contains("related_to_series")) {
                            val source =
                                loadable.dataSource as RelatedToRecents
                            val data = source.contentData
                            val name =
                                if (StringUtils.isNotEmpty(data.getSeriesName())) data.getSeriesName() else data.title
                            // Mutates the shared Tiles object and replaces every occurrence. For
                            // example, "More like {SERIES}" with series name "Ozark" becomes "More
                            // like Ozark", and the placeholder is gone on later passes.
                            tiles.tile_name = tiles.tile_name.replace("{SERIES}", name)
                        } else if (query.contains("related_to_movies")) {
                            val source =
                                loadable.dataSource as RelatedToRecents
                            val data = source.contentData
                            tiles.tile_name = tiles.tile_name.replace("{TITLE}", data.title)
                        } else if (query.contains("related_titles")) {
                            val source =
                                loadable.dataSource as RelatedToRecents
                            val data = source.contentData
                            // The series name is used only when the content is a series and has a
                            // non-empty series name; otherwise the title is used.
                            val name = if (data.type === ContentData.Type.SERIES && StringUtils.isNotEmpty(
                                    data.getSeriesName()
                                )
                            ) data.getSeriesName() else data.title
                            tiles.tile_name = tiles.tile_name.replace("{TITLE}", name)
                        }
                    }

                    // Receives the full-bleed-filtered list, not the raw contentData.
                    sect = tileMapper.createSection(filteredForFullBleed, tiles)
                } else if (loadable is AggregatorLoadable) {
                    var data = DataSourceFilter.filterForFullBleed(
                        loadable.template,
                        loadable.contentDataList
                    )

                    val category =
                        loadable.category
                    val queryName =
                        loadable.tiles.id

                    val tiles =
                        tilesById[category]

                    // Services tile. This is a client modification of the response.
                    if ("services".equals(queryName, ignoreCase = true)) {
                        val config = clientConfig
                        val vendingManager = vendingManager

                        // Check for setting regarding filtering out services there isn't a subscription for
                        if (config.getBoolean("hide_unsubscribed_services")) {
                            val filtered = ArrayList<ContentData>()
                            for (item in data) {
                                if (ContentData.Type.SERVICE == item.type) {
                                    val service =
                                        item.getServiceInfo()
                                    if (service != null) {
                                        // Check if user has subscription to that service.
                                        val packageIds =
                                            vendingManager.purchasedOfferIds
                                        // With no purchased offers, every service item is dropped,
                                        // while non-service items are still kept.
                                        if (!packageIds.isEmpty()) {
                                            val serviceRefIds = service.packageIds
                                            // A service is kept if any one of its package ids is
                                            // among the purchased offer ids.
                                            if (serviceRefIds.any { it in packageIds }) {
                                                filtered.add(item)
                                            }
                                        }
                                    }
                                } else {
                                    filtered.add(item)
                                }
                            }

                            // A single remaining item is not shown.
                            if (filtered.size == 1) {
                                // For example, a list left with one service becomes empty; the
                                // section is still created, only with empty data.
                                filtered.clear()
                            }

                            data = filtered
                        }
                    }

                    sect = tileMapper.createSection(data, tiles)
                }

                if (sect != null) {
                    // Wrapping the section or emitting nothing lets flatMapMaybe drop groups that
                    // produced no section.
                    MaybeJust(sect)
                } else {
                    MaybeEmpty.INSTANCE
                }
            }
        @Suppress("UNCHECKED_CAST")
        return result as Observable2<TileSection>
    }

    /**
     * Logs a message using [AppLogger]
     * @param msg
     */
    fun logMessage(msg: String) {
        // Logged at debug level under the shared LOG_TAG.
        logger.debug(LOG_TAG, msg)
    }

    companion object {
        /**
         * TileErrorHandler also logs under this tag.
         */
        internal const val LOG_TAG = "e6.f"
    }
}
