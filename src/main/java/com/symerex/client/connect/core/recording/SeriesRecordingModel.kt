/*
 * Holds the recording choices for the series of one content item. Whether to auto-record is
 * decided once at construction, and series options are loaded lazily through the factory. Because
 * optionsModel is lateinit, loadData must complete before that property is read.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptionsFactory
import rx.Completable

class SeriesRecordingModel(val contentData: ContentData,
						   val optionsFactory: SeriesRecordingOptionsFactory)
{
	val seriesId: String = contentData.seriesId
	val seriesName: String = contentData.seriesName
	var autoRecord: Boolean = false
	var optionsLoaded = false

	lateinit var optionsModel: SeriesRecordingOptions
		private set

	init
	{
		// Series items keep autoRecord false. Otherwise only a PROGRAM item auto-records, and only
		// when no recording rule covers it or it is a recordable movie.
		if (contentData.type != ContentData.Type.SERIES)
		{
			val isSeriesRecordingRule = RecordingUtils.hasRecordingRule(contentData.programData) || RecordingUtils.hasSeriesRecordingRule(seriesId, contentData.channelId)
			val isMovie = contentData.isMovie && RecordingUtils.canRecord(contentData)
			autoRecord = contentData.type == ContentData.Type.PROGRAM && (!isSeriesRecordingRule || isMovie)
		}
	}

	fun loadData(): Completable
	{
		if (optionsLoaded)
		{
			return Completable.complete()
		}

		// A successful load is cached so later calls return at once. A failure leaves
		// optionsLoaded false so the next call retries.
		return optionsFactory.createOptions(seriesId)
				.doOnSuccess {
					optionsModel = it
					optionsLoaded = true
				}
				.doOnError { optionsLoaded = false }
				.toCompletable()
	}
}
