package com.symerex.client.connect.core.pcd

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.symerex.client.connect.core.PersonsMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.pcd.PCDScreenConfig.PCDFilter
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.RequestParamUtils
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.ImageData
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import app.lineup.LineupUtils
import app.disk.LocalizedStrings
import app.blackout.CompositeMapper
import org.json.JSONObject

/*
 * PCDFilterLoader is responsible for filter data involves in filter module of PCD screen.
 * All functions are created to separate functionality based on filters order
 * @params dictionary to get localization string
 * @params clientConfig to get clients filter configuration details
 * @params screenName is name of screen where we are showing filters
 */
class PCDFilterLoader(
    private val clientConfig: ClientConfig,
    private val dictionary: LocalizedStrings,
    private val guideAPI: GuideAPI,
    private val screenName: String
) {

    /**
     * The map is parsed on first access. Each value under "dynamic_filters" is read back as JSON
     * text and mapped by Gson. A malformed entry throws from here, and the default lazy retries
     * the parse on the next access.
     */
    @get:JvmName("dynamicFiltersByKey")
    private val dynamicFilters : Map<String, PCDFilterEntityConfig> by lazy {
        val configKey = "dynamic_filters"
        val filtersJSON: JSONObject = clientConfig.getJsonObject(configKey)
        val map = mutableMapOf<String, PCDFilterEntityConfig>()
        for(key in filtersJSON.keys()){
            map[key] = Gson().fromJson(filtersJSON.optString(key), PCDFilterEntityConfig::class.java)
        }
        map
    }

    fun getDynamicFilters(): Map<String, PCDFilterEntityConfig> {
        return dynamicFilters
    }

    /**
     * These fields are set only by loadWinterOlympicsGenreFilter. It must run before
     * loadConfigFilterContent for the winter filter to appear.
     */
    private var winterOlympicsFilterEnabled = false
    private var winterOlympicsFilter: PCDFilterData? = null
    private var winterOlympicsGenre = ""

    /**
     * Creates and returns a "Select All" filter with localized title.
     *
     * @param allFilterLabel The dictionary key for the "Select All" label.
     * @return PCDFilterData The "Select All" filter data.
     */
    fun createSelectAllFilter(allFilterLabel: String) : PCDFilterData{
        // A dictionary key with no string throws NullPointerException here.
        val localizedTitle = dictionary.getString(allFilterLabel)!!
        // Key and value are both "SELECT_ALL", and markSelectedFilter recognises the entry by this
        // key.
        return PCDFilterData(
            "SELECT_ALL",
            "SELECT_ALL",
            localizedTitle
        )
    }

    /*
     * Functions takes screenConfig as input to load respective configuration mentioned in client for that screen
     * @param screenConfig as String to read pcd screen config from client
     * @return PCDScreenConfig which has all details filter configurations
     */
    fun loadScreenConfig(screenConfig: String) : PCDScreenConfig?{
        try {
            val pcdScreenConfig : JSONObject = clientConfig.getJsonObject("pcd_screen_configuration")
            // Only the text after the last ":" is used. For example, "pcd:sports" reads the
            // "sports" entry.
            val configKey = screenConfig.split(":").last()
            // A missing key gives an empty string, for which Gson returns null, so a missing
            // screen also yields null.
            return Gson().fromJson(pcdScreenConfig.optString(configKey), PCDScreenConfig::class.java)
        }
        catch(e : JsonSyntaxException){
            AppLogger.instance.error("PCDFilterLoader", "Exception while reading config for screenConfig $screenConfig ${e.message}")
            return null
        }
    }

    /**
     * Checks if the provided PCDFilter is available for the PCD screen.
     *
     * This method performs validation based on the type of filter:
     * - **Static Filter**: Verifies that the configuration key extracted from the filter's data source exists in the client config.
     * - **Dynamic Filter**: Ensures that the API operation extracted from the data source is one of the supported ones in PCDConstants.
     * - **2D Static Filter**: Confirms that the config file name is present in the client config.
     *
     * Following validation based on filter type, the method also verifies the following:
     * - The filter ID is not null or empty.
     * - The filter entity exists in the dynamic filters of the client config.
     *
     * @param pcdFilter The filter to validate.
     * @return Boolean indicating whether the filter is available.
     */
    fun isFilterAvailable(pcdFilter: PCDFilter) : Boolean {
        val isAvailable = when (pcdFilter.filterType) {
            "staticFilter" -> {
                val configKey = ClientUtils.extractConfigKey(pcdFilter.dataSource)
                StringUtils.isNotNullOrEmpty(configKey) && clientConfig.containsKey(configKey!!)
            }
            "dynamicFilter" -> {
                // For "api:fetchPersons_v5:role=actor" this gives "fetchPersons_v5".
                val currentGenre = pcdFilter.dataSource.replace("api:", "").split(":")[0]
                PCDConstants.SUPPORTED_FILTER_APIS.contains(currentGenre)
            }
            "2DStaticFilter" -> {
                // For "config:genres?genre={filter.genre}" this gives "genres".
                val configFileName = pcdFilter.dataSource.replace("config:", "").split(":")[0].split("?")[0]
                StringUtils.isNotNullOrEmpty(configFileName) && clientConfig.containsKey(configFileName)
            }
            else -> false
        }
        // This only checks that the entity exists in the dynamic filters. The loaders additionally
        // require isValidFilter on that entity.
        return StringUtils.allTrue(isAvailable)
                && StringUtils.isNotNullOrEmpty(pcdFilter.filterId)
                && getDynamicFilters()[pcdFilter.entity] != null
    }

    /*
     * Function responsible for loading 2D static filter data from client config,
     * taking the child filters of the config entry that matches the request params
     *
     * @param pcdFilter which has filter information
     * @return CarouselData which provides filter list
     */
    fun loadStaticFilterContent(pcdFilter: PCDFilter, filterParams: LinkedHashMap<String, String>): PCDCarouselData?{
        if(isFilterAvailable(pcdFilter) && isValidFilter(getDynamicFilters()[pcdFilter.entity])){
            val configKey = ClientUtils.extractConfigKey(pcdFilter.dataSource)
            val pcdFilterData: PCDFilterEntityConfig = getDynamicFilters()[pcdFilter.entity]!!
            // The config key is read as genre?query. For example, "genres?genre={filter.genre}"
            // gives requestGenre "genres" and requestDimension "genre={filter.genre}".
            val requestDimension = configKey?.split("?")?.getOrNull(1) ?: ""
            val requestGenre = configKey?.split("?")?.get(0) ?: ""
            val filterMap = buildFilterParams(requestDimension, filterParams)
            if (requestGenre.isEmpty()) return null

            val staticFilterContentList = mutableListOf<PCDFilterData>()

            if(StringUtils.isNotNullOrEmpty(requestGenre) && clientConfig.containsKey(requestGenre)){
                val genreList = clientConfig.getMapList(requestGenre) as ArrayList<Map<String, String>>
                try {
                    // With no request params, the row whose "genre" is empty is the default.
                    // Otherwise the first row matching any param wins, in HashMap iteration order
                    // rather than query order.
                    val searchValue = if (filterMap.isEmpty()) {
                        genreList.find { it["genre"] == "" }
                    } else {
                        filterMap.entries.mapNotNull { (key, value) ->
                            genreList.find { it[key] == value }
                        }.firstOrNull()
                    }

                    // A missing or non-list child_filter gives no filters rather than an error.
                    val search2DValue = (searchValue?.get("child_filter") as? ArrayList<Map<String, String>>) ?: emptyList()

                    // Entries without dictionary_key or search_value are skipped; thumbnail_id may
                    // be absent.
                    for(value2D in search2DValue){
                        if(StringUtils.isNotNullOrEmpty(value2D["dictionary_key"])
                            && StringUtils.isNotNullOrEmpty(value2D["search_value"])
                        ){
                            staticFilterContentList.add(
                                PCDFilterData(
                                    pcdFilterData.pcdSearchParam,
                                    value2D["search_value"]!!,
                                    dictionary.getString(value2D["dictionary_key"]!!),
                                    listOf(
                                        ImageData(
                                            id = value2D["thumbnail_id"],
                                            formats = listOf("png"),
                                            name = "logo"
                                        )
                                    )
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLogger.instance.warn("PCDFilterLoader", "Failed to load load2DStaticFilterData ${e.message}")
                }
            }

            // Select All is added only when there is at least one real filter, and always at index
            // 0, where markSelectedFilter looks for it.
            if (pcdFilter.isShowSelectAll && staticFilterContentList.isNotEmpty()) {
                staticFilterContentList.add(0, createSelectAllFilter(pcdFilter.allFilterLabel))
            }

            val staticFilterContent = PCDCarouselData(
                contentType = PCDConstants.PCDContentType.FILTER,
                id = pcdFilter.filterId,
                title = pcdFilterData.template,
                filterDataList = staticFilterContentList,
                removeOtherFilter = pcdFilter.isRemoveOtherFilters
            )
            markSelectedFilter(staticFilterContent, filterParams)
            return staticFilterContent
        }
        return null
    }

    /*
     * Function responsible for loading filter data via API
     *
     * @param pcdFilter which has filter information
     * @return CarouselData which provides filter list
     */
    fun loadApiFilterContent(pcdFilter: PCDFilter, filterParams: LinkedHashMap<String, String>): PCDCarouselData?{
        if(isFilterAvailable(pcdFilter) && isValidFilter(getDynamicFilters()[pcdFilter.entity])){
            val dataSource : String = pcdFilter.dataSource.replaceFirst("api:", "")
            val pcdFilterData: PCDFilterEntityConfig = getDynamicFilters()[pcdFilter.entity]!!
            var methodName = ""
            var apiParams = ""
            // The data source needs a method and params separated by ":", and anything after a
            // second ":" is dropped. A single segment leaves methodName empty, so no request is
            // made and null is returned.
            dataSource.split(":").also {
                if(it.size > 1){
                    methodName = it[0]
                    apiParams = it[1]
                }
            }

            val filterMap = buildFilterParams(apiParams, filterParams)

            // fetchPersons_v5 is the only method that triggers a request; any other name yields an
            // empty list.
            val resultFilterContentList =
                if (methodName == "fetchPersons_v5")
                    guideAPI.getPersons(filterMap)
                        ?.map(PersonsMapper)
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(Schedulers.io())
                        ?.map(CompositeMapper(pcdFilterData, 5) as io.reactivex.rxjava3.functions.Function<Any, List<PCDFilterData>>)
                else
                    Single.just(emptyList())

            // blockingGet holds the calling thread until the persons request finishes, and
            // rethrows its error. A null response from getPersons gives an empty list.
            val resultList = resultFilterContentList?.blockingGet()?.toMutableList() ?: mutableListOf()
            if (pcdFilter.isShowSelectAll && resultList.isNotEmpty()) {
                resultList.add(0, createSelectAllFilter(pcdFilter.allFilterLabel))
            }

            // An empty result returns null, so no empty API carousel is emitted. The static
            // loaders return their carousel even when it is empty.
            if(resultList.isNotEmpty()) {
                val pcdApiFilterData = PCDCarouselData(
                    contentType = PCDConstants.PCDContentType.FILTER,
                    id = pcdFilter.filterId,
                    title = pcdFilterData.template,
                    path = dataSource,
                    filterDataList = resultList,
                    removeOtherFilter = pcdFilter.isRemoveOtherFilters
                )
                markSelectedFilter(pcdApiFilterData, filterParams)
                return pcdApiFilterData
            }
        }
        return null
    }

    companion object {
        fun isValidFilter(value: PCDFilterEntityConfig?): Boolean {
            return (value != null && StringUtils.isNotNullOrEmpty(value.entityFilterId)
                    && StringUtils.isNotNullOrEmpty(value.entityName)
                    && StringUtils.isNotNullOrEmpty(value.template)
                    && PCDConstants.SUPPORTED_TEMPLATES.contains(value.template)
                    && StringUtils.isNotNullOrEmpty(value.pcdSearchParam))
        }

        // Parses the query part of the input into params, fills in {filter.*} and {LINEUP}
        // placeholders and drops params that are left empty
        fun buildFilterParams(
            inputString: String,
            filterParams: LinkedHashMap<String, String>
        ): HashMap<String, String>{
            val regex = "\\{(.+?)\\}".toRegex()
            val filterParamsMap = hashMapOf<String, String>()

            // Only the part after the first "?" is parsed, or the whole string when there is no
            // "?". For "genres?genre={filter.genre}&lineup={LINEUP}" this yields
            // genre={filter.genre} and lineup={LINEUP}. Pairs without exactly one "=" are dropped,
            // and a repeated name keeps its last value.
            inputString
                .substringAfter("?")
                .split("&")
                .map { it.split("=") }
                .filter { it.size == 2 }
                .forEach {
                    filterParamsMap[it[0]] = it[1]
                }

            // A placeholder is replaced only by a non-empty filter value. For example,
            // {genre=Drama} turns "{filter.genre}" into "Drama". These writes go only to keys that
            // already exist, which is not a structural change, so writing during this iteration is
            // allowed.
            for (key in filterParamsMap.keys) {
                for (filterKey in filterParams.keys) {
                    if (StringUtils.isNotNullOrEmpty(filterParamsMap[key])
                        && StringUtils.isNotNullOrEmpty(filterParams[filterKey])
                        && filterParamsMap[key]!!.contains("{filter.$filterKey}")
                    ) {
                        filterParamsMap[key] =
                            filterParamsMap[key]!!.replace(
                                oldValue = "{filter.$filterKey}",
                                newValue = filterParams[filterKey]!!
                            )
                    }
                }
            }

            filterParamsMap.entries.forEach {
                // Only a value that is exactly "{LINEUP}" is replaced. A placeholder inside a
                // longer value is left for the cleanup below.
                if (it.value == "{LINEUP}") {
                    filterParamsMap[it.key] = LineupUtils.getSuperAggregatorLineup()
                }
            }

            // Default params are added before the cleanup, so they are also stripped of
            // placeholders and dropped when empty.
            RequestParamUtils.addDefaultParams(filterParamsMap)

            // This loop iterates over a copy of the keys because entries are removed inside it.
            // Removing entries while iterating the live key set would throw
            // ConcurrentModificationException.
            for (key in filterParamsMap.keys.toList()) {
                var result = filterParamsMap[key]!!
                // A placeholder that is still unresolved is stripped, along with every comma in
                // the value. For example, "Drama,{filter.sub}" becomes "Drama". A value that was
                // only a placeholder becomes empty and is removed below.
                if (regex.containsMatchIn(result)) {
                    result = result.replace(regex, "")
                    result = result.replace(",", "")
                }
                if (StringUtils.isNotNullOrEmpty(result)) {
                    filterParamsMap[key] = result
                } else {
                    filterParamsMap.remove(key)
                }
            }

            return filterParamsMap
        }

        // Selects the filter matching the param of this carousel, else the "Select All" filter if present
        fun markSelectedFilter(
            filterData: PCDCarouselData,
            filterParams: LinkedHashMap<String, String>
        ){
            // Request params are keyed by filter id, which is the carousel's contentId.
            val contentId = filterData.id
            // Every loader in this class builds the carousel with a list, so this is non-null for
            // them.
            val fileredFilterData = filterData.filterDataList!!
            var isAnyFilterSelected = false
            for(data in fileredFilterData) {
                // A missing or empty param for this carousel's id deselects every item. Every item
                // with the matching value is selected.
                if (StringUtils.isNotNullOrEmpty(filterParams[contentId])
                    && data.filterValue == filterParams[contentId]) {
                    isAnyFilterSelected = true
                    data.isSelected = true
                } else {
                    data.isSelected = false
                }
            }
            // This falls back to Select All only when nothing matched and Select All is the first
            // item.
            if(!isAnyFilterSelected && fileredFilterData.firstOrNull()?.filterKey == "SELECT_ALL"){
                fileredFilterData.first().isSelected = true
            }
        }
    }

    // Loads the static filter list configured under the config key of the filter's data source
    fun loadConfigFilterContent(pcdFilter: PCDFilter,
                                filterParams: LinkedHashMap<String, String>
    ): PCDCarouselData?{
        if(isFilterAvailable(pcdFilter) && isValidFilter(getDynamicFilters()[pcdFilter.entity])){
            // For a staticFilter, isFilterAvailable already required this key to be non-empty and
            // present in the config.
            val configKey = ClientUtils.extractConfigKey(pcdFilter.dataSource)
            val pcdFilterData: PCDFilterEntityConfig = getDynamicFilters()[pcdFilter.entity]!!

            val staticFilterContentList = mutableListOf<PCDFilterData>()
            if(StringUtils.isNotNullOrEmpty(configKey!!) && clientConfig.containsKey(configKey)){
                (clientConfig.getMapList(configKey) as ArrayList<Map<String, String>>).forEach { item ->
                    if(StringUtils.isNotNullOrEmpty(item["dictionary_key"])
                        && StringUtils.isNotNullOrEmpty(item["search_value"])
                    ){
                        staticFilterContentList.add(
                            PCDFilterData(
                                pcdFilterData.pcdSearchParam,
                                item["search_value"]!!,
                                dictionary.getString(item["dictionary_key"]!!))
                        )
                    }
                }
            }

            // The winter filter is added only to the filter whose id matches the configured genre,
            // and only after loadWinterOlympicsGenreFilter has enabled it. Its filterKey is
            // overwritten on the shared instance so that it searches with this entity's param.
            if(winterOlympicsFilterEnabled && winterOlympicsGenre == pcdFilter.filterId){
                winterOlympicsFilter?.let {
                    it.filterKey = pcdFilterData.pcdSearchParam
                    staticFilterContentList.add(0, it)
                }
            }

            // Select All goes in front of the winter filter. The winter filter alone is enough to
            // make the list non-empty.
            if (pcdFilter.isShowSelectAll && staticFilterContentList.isNotEmpty()) {
                staticFilterContentList.add(0, createSelectAllFilter(pcdFilter.allFilterLabel))
            }

            val staticFilterContent = PCDCarouselData(
                contentType = PCDConstants.PCDContentType.FILTER,
                id = pcdFilter.filterId,
                title = pcdFilterData.template,
                filterDataList = staticFilterContentList,
                removeOtherFilter = pcdFilter.isRemoveOtherFilters
            )
            markSelectedFilter(staticFilterContent, filterParams)
            return staticFilterContent
        }
        return null
    }

    // Winter olympics special filter config for the screen named in the config
    fun loadWinterOlympicsGenreFilter() {

        fun getActiveWinterOlympicsStatus(): Boolean {
            return ClientUtils.isWinterOlympicsActive()
        }

        val configKey = "additional_winter_olympics_genre_filter"

        // When the event is inactive, earlier state is left as it is; the filter starts disabled.
        if (getActiveWinterOlympicsStatus()) {
            try {
                val filterConfig: JSONObject = clientConfig.getJsonObject(configKey)
                val displayOnPcdScreenFilter = filterConfig.getString("display_on_pcd_screen_filter")
                // The setting has the form "screen:filterId". For example, "sports:genre" enables
                // the filter on screen "sports" for filter "genre". The screen is compared
                // ignoring case, while the filter id must match exactly.
                val screenFilter = displayOnPcdScreenFilter.split(":").first()
                winterOlympicsGenre = displayOnPcdScreenFilter.split(":").last()
                winterOlympicsFilterEnabled = screenName.equals(screenFilter, ignoreCase = true)


                val dictionaryKey = filterConfig.getString("dictionary_key")
                val searchValue = filterConfig.getString("search_value")

                winterOlympicsFilter = PCDFilterData(
                    filterKey = "",
                    filterValue = searchValue,
                    displayName = dictionary.getString(dictionaryKey)!!
                )
            } catch (e: Exception) {
                AppLogger.instance.error(
                    "PCDFilterLoader",
                    "Error while fetching additional winter olympics genre filter config: ${e.message}"
                )
                winterOlympicsFilterEnabled = false
            }
        }
    }

    /** The configuration of this loader's own screen. */
    fun loadScreenConfig(): PCDScreenConfig? = loadScreenConfig(screenName)

    /** The configuration of the screen at path (the text after its last ':' names it). */
    fun loadScreenConfigByPath(path: String): PCDScreenConfig? = loadScreenConfig(path)
}
