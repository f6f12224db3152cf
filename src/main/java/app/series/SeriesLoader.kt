/*
 * Holds a series' id, regions, entitlement mode and current content, and builds the reactive loads
 * that fill them. The companion functions build stand-alone loads: guide episodes merged with the
 * series' recordings, and series details from the guide API. loadSeries zips details with the
 * schedule for whatever seriesId holds at call time. updateCurrentContent trims media from
 * inactive providers before storing content.
 */
package app.series

import io.reactivex.rxjava3.core.Single
import app.combiners.ZipCombiners
import app.common.SharedFunctions
import app.di2.AppComponent
import app.lineup.LineupUtils
import app.mappers.BoundMappers
import app.mappers.ErrorFallbacks
import app.mappers.ListMappers
import app.transforms.ResultTransforms
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.SeriesDetailsLoader
import com.symerex.client.connect.core.datasources.SeriesDetailsSubscriber
import com.symerex.client.connect.core.epg.EpgConfig
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.UserPreferenceUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.internal.operators.single.SingleCreate
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapIterableObservable

public open class SeriesLoader {

	companion object {

		@JvmField
		val SHARED_FUNCTIONS = SharedFunctions(6)

		// Episodes from the guide merged with the recorded episodes of the series
		/** [loadSeriesEpisodes] under the name the latest-episode lookup calls. */
		@JvmStatic
		fun loadEpisodes(seriesId: String, userRegions: String, withPreferences: Boolean, includeExtended: Boolean): Single<Any> =
			loadSeriesEpisodes(seriesId, userRegions, withPreferences, includeExtended) as Single<Any>

		/**
		 * Asks for episodes starting one timeslice before the rounded current time, with that
		 * timeslice as the length. For example, a rounded now of 10000 and a timeslice of 3600
		 * give a start_time of 6400. Guide errors are replaced through ErrorFallbacks(4), so a
		 * guide failure does not fail the merge.
		 */
		@JvmStatic
		fun loadSeriesEpisodes(seriesId: String, userRegions: String, withPreferences: Boolean, includeExtended: Boolean): Single<*> {
			val source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.EPISODE) as ContentDataSource<SearchRequest>
			val roundedNow = TimeUtils.roundTime(5, TimeUtils.now())
			val timeslice = EpgConfig.getInstance().timeslice
			val startTime = roundedNow - timeslice
			val request = source.buildRequest() as SearchRequest
			if (includeExtended) {
				request.includeExtended = true
				request.includeDetails = true
			} else {
				request.includeExtended = false
			}
			request.put("series_id", seriesId, false)
			request.put("start_time", startTime.toString(), false)
			request.setRegion(userRegions)
			request.put("timeslice", timeslice.toString(), false)
			if (withPreferences) {
				request.setPreferences(UserPreferenceUtils.getPreferences())
			}
			val episodes = source.load(request).onErrorResumeNext(ErrorFallbacks(4))
			val recordings = RecordingUtils.getRecordingsForSeries(seriesId)
			val merged = io.reactivex.rxjava3.core.Observable.merge(episodes, RecordingManager.fetchRecordingSeries(recordings).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())).toList()
			// Each collected item is expanded through ListMappers(6), and distinct drops equal
			// duplicates. The resulting list is then passed to EpisodeListFilter with the series
			// id.
			return SingleFlatMapIterableObservable(merged, ListMappers(6)).distinct().toList().map(EpisodeListFilter(seriesId, 1))
		}

		@JvmStatic
		fun loadSeriesDetails(seriesId: String, detailed: Boolean?): Single<List<ContentData>> {
			val api = (AppManager.dependencyProvider.component as AppComponent).guideApi
			val deviceType = AppManager.getDeviceType()
			// singleOrError fails unless the mapped details stream emits exactly one item.
			return api.getSeriesDetailsV2(null, null, seriesId, LineupUtils.getLineupId(), deviceType, detailed).map(ListMappers(8)).singleOrError()
		}

		/** [loadSeriesDetails] under the name the series wrapper calls (details of a series from another source). */
		@JvmStatic
		fun fetchSeriesDetails(seriesId: String, detailed: Boolean?): Single<List<ContentData>> = loadSeriesDetails(seriesId, detailed)

		/** [loadSeriesEpisodes] under the name the series wrapper calls. */
		@JvmStatic
		fun fetchEpisodes(seriesId: String, userRegions: String, withPreferences: Boolean, includeExtended: Boolean): Single<*> =
			loadSeriesEpisodes(seriesId, userRegions, withPreferences, includeExtended)
	}
	
	/**
	 * SeriesLoadConsumer replaces it with the series id of loaded content, and each loadSeries
	 * call reads it afresh.
	 */
	@JvmField
	var seriesId: String
	
	
	@JvmField
	val userRegions: String
	
	
	@JvmField
	var currentContent: ContentData? = null
	
	@JvmField
	val skipEntitlements: Boolean
	
	
	/**
	 * Empty unless passed to the first constructor. When it has text and entitlements are skipped,
	 * SeriesLoadConsumer keeps only media from this provider.
	 */
	val externalProviderId: String

	
	@JvmField
	val sourceName: String

	/**
	 * Only the first constructor sets it; the others leave it null.
	 */
	var pendingItems: ArrayList<*>? = null
	
	constructor(seriesId: String, userRegions: String, skipEntitlements: Boolean, sourceName: String, externalProviderId: String, pendingItems: ArrayList<*>?) {
		this.seriesId = seriesId
		this.userRegions = userRegions
		this.skipEntitlements = skipEntitlements
		this.sourceName = sourceName
		this.externalProviderId = externalProviderId
		this.pendingItems = pendingItems
	}
	
	constructor(seriesId: String, userRegions: String) {
		this.skipEntitlements = false
		this.externalProviderId = ""
		this.sourceName = ""
		this.seriesId = seriesId
		this.userRegions = userRegions
	}
	
	/**
	 * Throws IllegalArgumentException for content whose type is not SERIES. skipEntitlements is
	 * assigned first because updateCurrentContent reads it.
	 */
	constructor(series: ContentData, userRegions: String) {
		this.skipEntitlements = false
		this.externalProviderId = ""
		this.sourceName = ""
		if (ContentData.Type.SERIES != series.type) {
			throw IllegalArgumentException("Must be initialized with a valid series!")
		} else {
			updateCurrentContent(series)
			seriesId = series.id
		}
		this.userRegions = userRegions
	}

	/**
	 * Returns hashCode() by default; subclasses may override it.
	 */
	open fun getStableId(): Int {
		return hashCode()
	}

	/**
	 * zip emits only when both the details Single and the schedule load succeed.
	 * ZipCombiners(fetcher, 15) combines the two results, and ListMappers(7) and
	 * ResultTransforms(8) then shape the output.
	 */
	fun loadSeries(refresh: Boolean): SingleFlatMap<*, *> {
		val seriesId = this.seriesId
		val fetcher = SeriesEpisodeFetcher(seriesId, userRegions, refresh)
		val query = fetcher.query
		val detailsLoader = SeriesDetailsLoader(query.userRegions)
		val querySeriesId = query.seriesId
		val subscriber = SeriesDetailsSubscriber(detailsLoader, querySeriesId)
		val zipped = Single.zip(SingleCreate(subscriber).map(BoundMappers(query, 8)), fetcher.scheduleLoader.load(), ZipCombiners(fetcher, 15))
		val flatMap = zipped.map(ListMappers(7))
		return SingleFlatMap(flatMap, ResultTransforms(8))
	}

	/**
	 * Mutates c in place before storing it. Media whose provider LineupUtils reports inactive are
	 * removed, unless the returned list contains "bte2" or entitlements are skipped. Null media
	 * become an empty list, and null seriesData is left unchanged.
	 */
	public fun updateCurrentContent(c: ContentData) {
		val inactiveProviders = LineupUtils.getLineupIfSuperAggregated()
		if (!inactiveProviders.contains("bte2") && !this.skipEntitlements) {
			// Drop media of inactive providers
			val seriesData = c.seriesData
			seriesData?.media = seriesData?.media
				?.filter { !LineupUtils.isInactiveProvider(it.providerId) }
				?.toMutableList()
				?: ArrayList()
		}
		currentContent = c
	}

	/** [loadSeries] under the name the series wrapper calls. */
	fun loadSeriesData(refresh: Boolean): SingleFlatMap<*, *> = loadSeries(refresh)

}
