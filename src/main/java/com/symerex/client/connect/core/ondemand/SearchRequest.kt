package com.symerex.client.connect.core.ondemand

import app.lineup.LineupUtils
import com.symerex.client.connect.core.datasources.SearchParams
import com.symerex.client.util.StringUtils
import app.search.RecordingOptions
import java.util.Locale

class SearchRequest : RecordingOptions {

  /**
   * Every request starts at offset 0 with a limit of 100.
   */
  constructor() : super() {
    putParam("offset", "0", false)
    limit = 100
  }

  constructor(searchParams: SearchParams) : this() {
    // Caller params are copied after the defaults, so a supplied offset replaces the default.
    params.putAll(searchParams.params)
  }

  var exactMatch = false
  var sortAscending = false
  val length: Int?
    get() = getParam("length")?.toInt()
  val refTypes: String?
    get() = getParam("ref_types")
  val refTypeSet: HashSet<RefType>
    get() {
      val csv: List<String> = StringUtils.split(refTypes)
      // Entries are upper-cased to match enum names, so "vod,series" gives {VOD, SERIES}; an
      // unknown value throws IllegalArgumentException.
      return HashSet(csv.map { RefType.valueOf(it.uppercase(Locale.ROOT)) })
    }

  fun applyProviderFilters() {
    appendParam("lineup", LineupUtils.getLineupIfSuperAggregated())
    // Provider ids are added unless the ref types name channel; null or empty ref types count as
    // no restriction.
    if (StringUtils.isEmpty(refTypes) || refTypes?.contains(RefType.CHANNEL.value) == false) {
      appendParam("ott_provider_ids", LineupUtils.getBte2LineupString())
    }
  }

  /**
   * Merges into a comma list without duplicates, with order not kept; "vod" plus "series" gives
   * both, and adding "vod" again changes nothing. A null or empty value leaves the param
   * untouched.
   */
  fun appendParam(key: String?, append: String?) {
    val existing = params[key]
    if (append != null && append.isNotEmpty()) {
      if (existing != null && existing.isNotEmpty()) {
        val values: MutableSet<String> = HashSet(listOf(*existing.split(",").toTypedArray()))
        values.add(append)
        putParam(key, StringUtils.join(values), false)
      } else {
        putParam(key, append, false)
      }
    }
  }

  fun setPaging(offset: Int, length: Int) {
    putParam("offset", "$offset", false)
    putParam("length", "$length", false)
  }

  /** [setPaging], under the name the program search loader (app.ui2.ProgramSearchLoader) pages by. */
  fun setPage(offset: Int, length: Int) = setPaging(offset, length)

  fun setRefType(refType: RefType) {
    appendParam("ref_types", refType.value)
  }

  fun setSort(sortBy: String?, direction: String?) {
    putParam("sort_by", sortBy, false)
    putParam("sort_direction", direction, false)
  }

  fun setRegion(region: String?) {
    putParam("regions", region, false)
  }

  enum class RefType(val value: String) {
    VOD("vod"), SERIES("series"), CHANNEL("channel"), PROGRAM("program");

    /** [value], as the episode search builds its ref_types by. */
    fun value(): String = value

    override fun toString(): String {
      return value
    }
  }

  enum class Facet(val value: String) {
    GENRE_LIST("genre_list"),
    NETWORK("network"),
    PROVIDER_NETWORKS("provider_networks"),
    CATEGORY("category");

    override fun toString(): String {
      return value
    }
  }

  enum class RecommendationType(val value: String) {
    SERIES("series"), MOVIE("movie"), CLIP("clip");

    override fun toString(): String {
      return value
    }
  }

  /** A search for what a deep link asks (its query parameters, defaults first as above). */
  constructor(deeplinkParams: com.symerex.client.connect.core.util.DeeplinkParams) : this() {
    params.putAll(deeplinkParams.params)
  }

  /** The ref types asked for, none when the request names none. */
  @JvmName("getRefTypeValues")
  fun getRefTypes(): Set<RefType> = refTypeSet

  fun addRefType(refType: RefType) = setRefType(refType)

  /** Leaves channels out of the results (param exclude_channels). */
  var excludeChannels: Boolean
    get() = getParam("exclude_channels") == "true"
    set(value) {
      if (value) putParam("exclude_channels", "true", false) else params.remove("exclude_channels")
    }

  /** Adds the request defaults every guide search carries (device, region, parental rating), keeping values already set. */
  fun applyDefaults() = com.symerex.client.connect.core.util.RequestParamUtils.addDefaults(params)

  /**
   * Whether the request asks for one page (offset, length or limit sent). Set false, none is
   * sent and the whole list comes in one answer; set true, paging starts at offset 0 unless an
   * offset is set.
   */
  var paginated: Boolean
    get() = params.containsKey("offset") || params.containsKey("length") || params.containsKey("limit")
    set(value) {
      if (value) {
        if (!params.containsKey("offset")) putParam("offset", "0", false)
      } else {
        params.remove("offset")
        params.remove("length")
        params.remove("limit")
      }
    }

  /** The regions the search is made for (the series screens hand their user regions, comma-separated). */
  fun setContext(regions: String) = setRegion(regions)

  /** Asks for each hit's extended metadata (param include_extended); off leaves it out. */
  var includeExtended: Boolean
    get() = getParam("include_extended") == "true"
    set(value) {
      if (value) putParam("include_extended", "true", false) else params.remove("include_extended")
    }

  /** Asks for each hit's full details (param include_details); off leaves it out. */
  var includeDetails: Boolean
    get() = getParam("include_details") == "true"
    set(value) {
      if (value) putParam("include_details", "true", false) else params.remove("include_details")
    }
  /** The regions sent with the search ("regions", a CSV such as EpgDmaManager.regions). */
  fun setRegions(regions: String?) {
    putParam("regions", regions, false)
  }

  /** The series query asks for its expanded episodes; set by SeriesSeasonProvider (its only user), like [exactMatch]. */
  @JvmField
  var expanded = false

  /** The series query's sort (set through [setSort]) is on; set by SeriesSeasonProvider (its only user). */
  @JvmField
  var sortEnabled = false

  /** The page of hits: [length] hits from [offset] ([setPaging]); SeriesSeasonProvider's facet query asks for none. */
  fun setRange(offset: Int, length: Int) = setPaging(offset, length)

  /** Whether the user's preferences are applied to the request before it is sent (SearchResultDataSource reads it); off unless set. */
  @JvmField
  var personalized = false

  /** Whether the search asks for shared grouping (GuideAPI.searchWithSharedGrouping). */
  var useSharedGrouping: Boolean = false

  /** The params that make up the query: all but the paging ones ("offset", "length"). */
  val queryParams: Map<String, String>
    get() = params.filterKeys { it != "offset" && it != "length" }

  /** Readies the request to be sent: the default device/region/rating params not already set. */
  fun prepare() = applyDefaults()

  /** The hub URI of the data source the request came from (GuideSearchDataSource). */
  var hubUri: String? = null

  /** The provider metadata of the data source the request came from (GuideSearchDataSource). */
  var providerMetadata: String? = null

  /** Keeps the asking data source's hub URI and provider metadata on the request. */
  fun applyDataSourceInfo(hubUri: String?, providerMetadata: String?) {
    this.hubUri = hubUri
    this.providerMetadata = providerMetadata
  }

  /**
   * Whether the search may fall back when its paired request finds nothing; off unless set
   * (app.tile.action.ActionTileMapper, its only user, sets it for popularity tiles).
   */
  var fallbackEnabled = false

  /** Movie searches take every movie, not one page of a filtered list (MovieSearchDataSource sets it); off unless set. */
  var includeAll = false

  /** The search is for series only (SeriesRequestFactory sets it with the series ref type); off unless set. */
  var seriesOnly = false

  /** Puts each of [filter]'s params (e.g. UserPreferenceUtils.getPreferenceFilter) into the request, replacing held values. */
  fun applyFilter(filter: Map<String, String>) {
    for ((key, value) in filter) {
      putParam(key, value, false)
    }
  }

  /** Adds [value] to the param [key] as addParam does (the Java data sources' name). */
  fun addParameter(key: String?, value: String?) = addParam(key, value, false)

  /** Sets the filter param [key] to [value] (the Java data sources' name for putParam). */
  fun addFilter(key: String?, value: String?, overrideValidation: Boolean) = putParam(key, value, overrideValidation)

  /** Adds [value] to the comma list of [key] ([appendParam]), the Java data sources' name. */
  fun add(key: String?, value: String?) = appendParam(key, value)

  /** [setSort] under the name the Java data sources order their results by. */
  fun putOrdering(sortBy: String?, direction: String?) = setSort(sortBy, direction)

  /** Readies the params before they are read back and sent (RequestParamUtils.normalize). */
  fun normalize() = com.symerex.client.connect.core.util.RequestParamUtils.normalize(params)
}
