/*
 * Returns one of two reactive pipelines for a series, and the branch fixed at construction picks
 * which. Branch 0 returns a Completable that runs four loads of the owner at once. Any other
 * branch returns an Observable with at most one upcoming program of a series that has a scheduled
 * recording, or an empty Observable if there is none. The result is typed Any, so the caller must
 * cast it to match the branch it built.
 */
package app.series

import app.cache.CallbackAdapter
import app.di2.AppComponent
import app.lambdas.EventHandlers
import app.lambdas.ValueMappers
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.recording.ProgramHitFilter
import com.symerex.client.connect.core.recording.ProgramHitMapper
import com.symerex.client.connect.core.recording.RecordingErrorMapper
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.UserPreferenceUtils
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils

public class RecordingSupplier: io.reactivex.rxjava3.functions.Supplier<Any> {

	val branch: Int

	val owner: SeriesContent

	override fun get(): Any {
		val owner = this.owner
		return when(branch) {
			0 -> {
				val firstEpisode = owner.loadFirstEpisode()
				val episodeList = owner.loadEpisodeList()
				val episodes: io.reactivex.rxjava3.core.Completable
				// With skipEntitlements, the episodes are loaded here directly, with preferences
				// and extended details. The mapped success value is handed to
				// EpisodeListHandler(owner, 1).
				if (owner.skipEntitlements) {
					val seriesEpisodes = SeriesLoader.loadSeriesEpisodes(owner.seriesId, owner.userRegions, true, true)
						.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
					// Errors go to EventHandlers(25) and are then swallowed by onErrorComplete
					// with alwaysTrue. A failed episode load therefore completes instead of
					// failing the merge below.
					episodes = io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete(
						io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle(
							io.reactivex.rxjava3.internal.operators.single.SingleDoOnError(
								io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess(
									io.reactivex.rxjava3.internal.operators.single.SingleMap(seriesEpisodes, ValueMappers(22)),
									EpisodeListHandler(owner, 1)
								),
								EventHandlers(25)
							)
						), io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue()
					)
				} else {
					episodes = owner.loadEpisodes()
				}
				val seriesOptions = owner.loadSeriesOptions()
				// mergeArray subscribes to all four sources at once and completes when every one
				// has completed. An error from any source other than the guarded episode load ends
				// the whole merge with that error.
				io.reactivex.rxjava3.core.Completable.mergeArray(firstEpisode, episodeList, episodes, seriesOptions)
			}

			else -> {
				val seriesId = owner.seriesId
				// The check uses a null channel. Without a scheduled recording, the result is the
				// empty observable below.
				if (RecordingUtils.hasScheduledRecordingOnChannel(seriesId, null)) {
					AppLogger.getInstance().log("v", "Series Recording Set. Loading upcoming programs scheduled for recording.")
					val seriesId2 = owner.seriesId
					val seriesChannelIdsCsv = RecordingUtils.getSeriesChannelIdsCsv(seriesId2)
					val hasSeriesRecording = RecordingUtils.hasScheduledRecordingOnChannel(
						seriesId2,
						null
					)
					// The recording is checked again here. If it now reports none, the observable
					// is empty and no request is sent.
					val observable =
						if (!hasSeriesRecording)
							io.reactivex.rxjava3.core.Observable.empty<Any>()
						else {
							// Upcoming programs of the series within the next two weeks
							val searchRequest = SearchRequest()
							searchRequest.appendParam("ref_types", "program")
							searchRequest.setSort("start_time", "asc")
							// The request asks for at most 10 programs, earliest first, starting
							// from the current time as rounded by roundedCurrentTime(5).
							searchRequest.put("length", Integer.valueOf(10).toString(), false)
							searchRequest.put("series_id", seriesId2, false)
							searchRequest.put("start_time", TimeUtils.roundedCurrentTime(5).toString(), false)
							searchRequest.put("timeslice", "1209600", false)
							val userRegions = AppManager.dependencies.getProfileManager().userRegions
							searchRequest.setRegion(userRegions)
							searchRequest.setPreferences(UserPreferenceUtils.getPreferences())
							// channel_id is added only when the series has channel ids as text;
							// otherwise the request carries no channel filter.
							if (StringUtils.hasText(seriesChannelIdsCsv)) {
								searchRequest.put("channel_id", seriesChannelIdsCsv, false)
							}
							val guideApi = (AppManager.dependencyProvider.component as AppComponent).guideApi
							val cacheControl = MobiRestConnector.CACHE_TIME_DEFAULT
							val call = guideApi.searchDetails(
								cacheControl,
								searchRequest.params
							)
							// The call runs on the io scheduler. Its response is flattened into
							// hits, ProgramHitFilter drops hits that are not programs, and
							// ProgramHitMapper maps the rest.
							call.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
								.flatMap(RecordingErrorMapper.SEARCH_HITS_MAPPER as io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.ObservableSource<Any>>)
								.filter(ProgramHitFilter.INSTANCE)
								.map(ProgramHitMapper.INSTANCE)
						}
					val filtered = observable.filter(CallbackAdapter(20))
					// take(1) keeps only the first program that passes the CallbackAdapter(20)
					// filter, then disposes the upstream.
					val observableTake = filtered.take(1L)
					observableTake
				} else {
					val empty = io.reactivex.rxjava3.core.Observable.empty<Any>()
					empty
				}
			}
		}
	}

	constructor(owner: SeriesContent,
			branch: kotlin.Int) : super() {
		this.branch = branch
		this.owner = owner
	}



}
