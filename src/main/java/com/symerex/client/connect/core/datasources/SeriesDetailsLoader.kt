package com.symerex.client.connect.core.datasources

import app.series.SeriesLoader
import io.reactivex.rxjava3.core.Single

/**
 * Loads the details of one series for a series screen of the user's [userRegions]: the series
 * as the guide's series details call gives it, with its children.
 */
class SeriesDetailsLoader(val userRegions: String) {

	/** The series [seriesId]; fails with NoSuchElementException when the guide does not know it. */
	fun load(seriesId: String): Single<ContentData> =
		SeriesLoader.loadSeriesDetails(seriesId, true).map { it.firstOrNull() ?: throw NoSuchElementException("No series $seriesId") }
}
