/*
 * Loads a series' metadata plus its recorded and scheduled episodes and builds a summary line from
 * the episode count and recorded hours. Each load method merges the one-time series fetch with its
 * own episode query, stores the results in the public fields as side effects, and sets the loading
 * flag for the duration of the subscription. Until a load completes, seriesData is null and the
 * episode lists are empty, so callers must subscribe before reading them.
 */
package com.symerex.client.connect.core.recording

import com.hay.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.models.ContentLoader
import com.symerex.client.connect.core.ondemand.OnDemandApi
import com.symerex.client.connect.core.util.ClientUtils as ChannelUtils
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.MobiErrorException
import java.text.DecimalFormat
import localization.StringDictionary
import rx.Completable
import rx.Observable
import rx.schedulers.Schedulers

class SeriesEpisodeRecordingsModel(val seriesId: String,
                                   val onDemand: OnDemandApi,
                                   val guideAPI: GuideAPI,
                                   val recordingManager: RecordingManager,
                                   val dictionary: StringDictionary)
{
	companion object
	{
		val TAG = SeriesEpisodeRecordingsModel::class.simpleName
	}

	var loading: Boolean = false
	var seriesData: ContentData? = null
	var refreshing: Boolean = false
	var recordedEpisodes: List<ContentData> = emptyList()
	var scheduledEpisodes: List<ContentData> = emptyList()

	val summaryText: String
		get()
		{
			var recorded = recordedEpisodes.size.let {
				// Only counts above one take the plural string, so zero episodes also uses the
				// singular form.
				if (it > 1) R.string.series_episodes_count else R.string.series_episode_count
			}.let { dictionary.getString(it, recordedEpisodes.size) }

			val sumRecordedHours = RecordingUtils.getSeriesRecordedHours(seriesId)

			// The same format parses the text back, so locales with another decimal separator work too
			val hoursFormat = DecimalFormat("0.#")
			// Totals under half an hour are shown as 0.5, so a sum of 0.2 becomes "0.5" and 2.34
			// becomes "2.3".
			val recordedHours = hoursFormat.format(kotlin.math.max(sumRecordedHours, 0.5f))

			// The plural choice uses the rounded text, not the raw sum: 1.04 formats to "1",
			// parses back to 1 and takes the singular string.
			val recordedHoursText = dictionary.getString(if (hoursFormat.parse(recordedHours).toDouble() > 1) R.string.series_recorded_hours_count else R.string.series_recorded_hour_count, recordedHours)

			return dictionary.getString(R.string.recorded_episode_season_hour, recorded, recordedHoursText)
		}

	val seriesTitle: String
		get()
		{
			return seriesData?.title ?: ""
		}


	fun hasRecordings(): Boolean = recordingManager.getSeriesRecording(seriesId) != null

	fun loadRecordedEpisodes(): Completable
	{
		// Both sources run together and the result completes only when both do. With recordings
		// already loaded or in offline mode, content is built from local recordings; otherwise
		// every recording for the series is fetched and HTTP errors are translated.
		return Completable.merge(
			loadSeriesIfNeeded(),
			(if (RecordingManager.recordingsLoaded || ChannelUtils.isOfflineMode()) Observable.just(RecordingUtils.getRecordingsForSeries(seriesId))
					.flatMap { recordings -> RecordingManager.loadContentForRecordings(recordings) }
					.toList()
					.toSingle()
					.doOnSuccess { recordedEpisodes = it }
					.toCompletable() else RecordingManager.loadAllRecordingsForSeries(seriesId)
					.doOnSuccess { recordedEpisodes = it }
					.toCompletable()
					.onErrorResumeNext(MobiErrorException.translateHttpExceptionCompleteable()))
			)
			.doOnSubscribe { loading = true }
			.doOnTerminate {
				loading = false
			}
	}

	fun loadScheduledEpisodes(): Completable
	{
		return Completable.merge(
			loadSeriesIfNeeded(),
			Observable.defer {
				// Deferring rebuilds the query on each subscription, and the distinct step drops a
				// program that appears both as series-scheduled and as individually scheduled,
				// keeping the first copy seen.
				recordingManager.scheduled(seriesId)
					.mergeWith(loadIndividuallyScheduledPrograms())
					.distinct { it.programData.id }
			}
				.toList()
				.toSingle()
				.doOnSuccess { scheduledEpisodes = it }
				.toCompletable()
		)
			.doOnSubscribe { loading = true }
			.doOnTerminate {
				loading = false
			}
	}

	private fun loadIndividuallyScheduledPrograms(): Observable<ContentData>
	{
		return RecordingUtils.getIndividuallyScheduledPrograms(seriesId)
			.onErrorResumeNext { e ->
				AppLogger.getInstance().error(TAG, "Failed to load individually scheduled programs: $e")
				// Swallowing the failure keeps the series-scheduled episodes from being lost when
				// this lookup fails.
				Observable.empty<ContentData>()
			}
	}

	fun loadSeriesIfNeeded(): Completable
	{
		// Metadata is fetched only while it is still missing; once it is stored, later calls
		// complete at once.
		if (seriesData != null)
		{
			return Completable.complete()
		}

		// The fetch runs on the IO scheduler, and any failure completes silently, leaving
		// seriesData null so that seriesTitle returns an empty string and the next call tries
		// again.
		return ContentLoader.loadSeries(seriesId, onDemand)
			.subscribeOn(Schedulers.io())
			.doOnSuccess {
				seriesData = it
			}
			.toCompletable()
			.onErrorComplete()
	}
}
