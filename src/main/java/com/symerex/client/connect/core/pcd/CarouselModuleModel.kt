package com.symerex.client.connect.core.pcd

import app.carousel.CarouselEvent
import loadables.ContentLoadedEvent
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.symerex.client.connect.core.datasources.DataSourceFilter
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.Carousel
import com.symerex.client.util.StringUtils
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import app.disk.LocalizedStrings

/**
 * A model class that provides data to front-end PCD carousel modules.
 * The data this model class provides is meant for the carousel based UI units.
 *
 * Dependencies:
 *  - [dictionary] - Used for string localization.
 *  - [clientConfig] - Used for service configuration.
 *  - [guideAPI] - Used for API entrypoint configuration.
 */
class CarouselModuleModel(
        source: String,
        sourceContentType: String,
        sourceConfig: String,
        val clientConfig: ClientConfig,
        private val dictionary: LocalizedStrings,
        private val guideAPI: GuideAPI
) {
    val mCarouselCache = HashMap<String, Carousel>()
    var screenName: String = ""
    var screenConfigPath = ""
    /**
     * Lazy so screenName is read on first load, after the init block has set it; an eager
     * initializer would run before init.
     */
    val pcdFilterLoader by lazy { PCDFilterLoader(clientConfig, dictionary, guideAPI, this@CarouselModuleModel.screenName) }

    fun loadCarousels(screenParamsMap: LinkedHashMap<String, String>, filterParamsMap: LinkedHashMap<String, String>): Observable<PCDCarouselData> {
        val screenConfig = pcdFilterLoader.loadScreenConfig(screenConfigPath)
        // The filter flow is used only when the screen config exists and has filters.
        return if (screenConfig != null && screenConfig.filters.isNotEmpty()) {
            // Shared so firstElement and the filter mapper use one upstream subscription instead
            // of loading the screen twice.
            loadScreenCarousels(screenParamsMap).publish { screenData ->
                screenData.firstElement().flatMapObservable(CarouselFilterMapper(this, filterParamsMap, screenData))
            }.switchIfEmpty(Observable.empty())
        } else {
            loadScreenCarousels(screenParamsMap)
        }
    }

    private fun loadScreenCarousels(screenParamsMap: LinkedHashMap<String, String>): Observable<PCDCarouselData> {
        val screenData = getScreenConfiguration()
        // Needs both the screen's includeAdDetails flag and the global HPT switch; a missing
        // screen config counts as false.
        val isHptEnabled = (screenData?.includeAdDetails ?: false) && ClientUtils.isHptEnabled()
        val paginationSource = ScreenPaginationSource(ScreenLoader(screenParamsMap), screenName, isHptEnabled, getScreenParams())
        // BUFFER keeps every page the source emits until downstream consumes it.
        return Flowable.create(paginationSource, BackpressureStrategy.BUFFER)
                .toObservable()
                .doOnSubscribe { AppLogger.getInstance().logInfo(TAG, "Loading carousels for screenName $screenName") }
                .doOnComplete { AppLogger.getInstance().logInfo(TAG, "Carousel loading completed") }
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(CarouselsExtractor)
                .concatMapEager(PcdStepFunction(0, this, screenParamsMap) as io.reactivex.rxjava3.functions.Function<Any, Observable<CarouselEvent>>)
                .flatMap { event -> toModuleState(this, event)?.let { Observable.just(it) } ?: Observable.empty() }
                .onErrorResumeNext(CarouselErrorHandler)
                .switchIfEmpty(Observable.just(PCDCarouselData()))
    }

    /**
     * Joins the mandatory filters in config order, e.g. genre=drama and lang=en give
     * "genre:drama|lang:en". No filters give an empty result.
     */
    fun getFilterString(): String {
        val screenParams = getScreenParams()
        val mapBuilder = StringBuilder()
        val iter = screenParams.entries.iterator()
        while (iter.hasNext()) {
            val entry = iter.next()
            // Removing entries only affects the fresh map built by getScreenParams.
            iter.remove()
            mapBuilder.append(entry.key).append(":").append(entry.value)
            if (iter.hasNext()) {
                mapBuilder.append("|")
            }
        }
        return mapBuilder.toString()
    }

    fun getScreenParams(): LinkedHashMap<String, String> {
        val mandatoryFilters = getScreenConfiguration()?.mandatoryFilters
        val screenParams = LinkedHashMap<String, String>()
        mandatoryFilters?.let {
            for (filter in it) {
                // Only the first key of each filter map is used; an empty filter map throws
                // NoSuchElementException.
                val key = filter.keys.first()
                // Null values are skipped. A repeated key takes the later value but keeps its
                // first position.
                filter[key]?.let { filterValue -> screenParams[key] = filterValue }
            }
        }
        return screenParams
    }

    companion object {
        private const val TAG = "CarouselModuleModel"

        /**
         * Keys are source names; each value must exist in client config for init to read
         * screenName and screenConfig.
         */
        private val defaultScreenConfigs = mapOf(
                "home" to "pcd_home_screen_v2",
                "sports" to "pcd_sports_screen_v2",
                "source_ads" to "pcd_ad_screen_v2",
                "olympics" to "olympichome"
        )

        /**
         * Maps a loaded carousel event to the row data shown by the carousel module.
         */
        internal fun toModuleState(model: CarouselModuleModel, event: CarouselEvent): PCDCarouselData? {
            val carouselCache = model.mCarouselCache
            return when (event) {
                is ContentLoadedEvent -> {
                    // A key missing from the cache passes null to buildRowModel.
                    CarouselHelper.buildRowModel(DataSourceFilter.filterForFullBleed(event.contentId, event.contentData), carouselCache[event.key])
                }
                is CarouselSection -> {
                    // Throws NullPointerException when the section has no items.
                    CarouselHelper.buildRowModel(DataSourceFilter.filterForFullBleed(event.template, event.items!!), carouselCache[event.key])
                }
                is CarouselAdvertisementLoader -> {
                    // Advertisement events pass their content item through unchanged.
                    event.contentItem
                }
                else -> null
            }
        }
    }

    /**
     * Use the custom screen config path when given, otherwise fetch the default path for the given source
     * or the path mapped to the given content type.
     */
    private fun setScreenPath(screenName: String, contentType: String, customScreenPath: String) = when {
        // A non-empty custom path always wins, then screen name, then content type; an unknown
        // screen name yields an empty path.
        !StringUtils.isNotEmpty(customScreenPath) -> {
            if (StringUtils.isNotEmpty(screenName))
                defaultScreenConfigs[screenName]
            else if (StringUtils.isNotEmpty(contentType)) {
                // Unchecked cast: the config entry must be a map of strings.
                val contentTypeMap = clientConfig.getTypedValue(Map::class.java, "content_type_screen_map") as Map<String, String>
                val contentPath = contentTypeMap[contentType]
                // Throws if extractConfigKey returns null, including for an unmapped content type.
                ClientUtils.extractConfigKey(contentPath ?: "")!!
            } else null
        }
        else -> customScreenPath
    } ?: ""

    /**
     * @return PCDScreenConfig object for the current screen config path, or null if it can't be parsed
     */
    private fun getScreenConfiguration(): PCDScreenConfig? = try {
        val screenConfigJson = clientConfig.getJSONObject("pcd_screen_configuration")
        // Only the last part of an "endpoint:config_key" path is the configuration key
        val configKey = screenConfigPath.split(":").last()
        Gson().fromJson(screenConfigJson.optString(configKey), PCDScreenConfig::class.java)
    } catch (e: JsonSyntaxException) {
        AppLogger.getInstance().logInfo(TAG, "Exception while reading config for screenName $screenName ${e.message}")
        null
    }

    init {
        val screenPath = setScreenPath(source, sourceContentType, sourceConfig)
        // When the path has no config, screenName and screenConfigPath keep their defaults.
        if (clientConfig.hasConfig(screenPath)) {
            // A value that is not a map leaves both fields at their defaults.
            val screenData = clientConfig.getConfigValue(screenPath) as? Map<*, *>
            this.screenName = screenData?.get("screenName") as String? ?: ""
            this.screenConfigPath = screenData?.get("screenConfig") as String? ?: ""
        }
    }

    /** The screen config's mandatory filters as one map (key to value), as the see-more screen reads them; empty without a screen config. */
    fun getMandatoryFilters(): LinkedHashMap<String, String> = getScreenParams()

    /** The config of the current screen, or null when it can't be read. */
    fun getScreenConfig(): PCDScreenConfig? = getScreenConfiguration()

    /** Resolves the screen's dictionary keys (e.g. its title key) to localized text. */
    val stringResolver: LocalizedStrings
        get() = dictionary

}
