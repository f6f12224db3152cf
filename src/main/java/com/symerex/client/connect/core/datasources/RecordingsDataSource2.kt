/*
 * Recording source backed by the ObjectBox store. It supplies pagers for upcoming recordings, for
 * future TV recordings and for future movie recordings. Its content load lazily builds a
 * PcdBatchRefresher over series recordings deduplicated by series_id, then runs TaskCallable and
 * MultiStepMapper steps. The refresher lasts between loads until reset() clears it.
 */
package com.symerex.client.connect.core.datasources

import app.pcd.tv.PcdBatchRefresher
import app.ads.carousel.MultiStepMapper
import com.symerex.client.connect.core.TaskCallable
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.Recording_
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.rest.data.SeriesRecording_
import com.symerex.client.util.TimeUtils
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder
import io.reactivex.rxjava3.core.Observable
import paging.RecordingCursorFilter
import app.recording3.ObjectBoxRecordingDao.RecordingQueryPager
import app.recording3.ObjectBoxRecordingDao.SeriesRecordingQueryPager

/**
 * Data source for recordings list, which can consist of series, movie or tv show recordings.
 */
internal class RecordingsDataSource2(type: ContentDataSource.Type?) : BaseRecordingDataSource(type) {
  override fun upcomingCursor(): RecordingQueryPager {
    val limit = pageSize.toLong()
    val builder: QueryBuilder<Recording> = RecordingManager.getRecordingDb().recordingBox.query()
    // Only recordings starting after the current time qualify.
    builder.greater(Recording_.start_time, TimeUtils.now())
    // Flag 0 sorts ascending, so the soonest recording comes first.
    builder.order(Recording_.start_time, 0)
    val query: Query<Recording> = builder.build()
    return RecordingQueryPager(query, limit)
  }

  override fun tvCursor(): RecordingQueryPager {
    // TV pages are twice pageSize, so 60 when pageSize is 30.
    return RecordingManager.queryFutureRecordings(
        (pageSize * 2).toLong(), "tv"
    )
  }

  override fun moviesCursor(): RecordingQueryPager {
    return RecordingManager.queryFutureRecordings(
        pageSize.toLong(), "movies"
    )
  }

  override fun loadContent(): Observable<ContentData> {
    // Built only when absent, so later loads reuse the same refresher and its filter's seen ids
    // until reset() nulls it.
    if (contentCache == null) contentCache = PcdBatchRefresher(
        SeriesRecordingFilter(pageSize), pageSize
    )
    return Observable.fromCallable(TaskCallable(this, 1))
      .flatMap(MultiStepMapper(this, 2) as io.reactivex.rxjava3.functions.Function<Any, Observable<ContentData>>)
  }

  /**
   * Pages series recordings newest first (flag 1 sorts creation_time descending) in pages of twice
   * pageSize. It keeps only the first record per series_id, and the seen set lasts as long as the
   * filter.
   */
  inner class SeriesRecordingFilter(pageSize: Int) : RecordingCursorFilter(
      pageSize, SeriesRecordingQueryPager(
      RecordingManager.getRecordingDb()
          .seriesRecordingBox
          .query()
          .order(
              SeriesRecording_.creation_time, 1
          )
          .build(), (pageSize * 2).toLong()
  )
  ) {
    val seenSeriesIds: HashSet<String> = HashSet()
    override fun accept(entity: Any): Boolean {
      val series: SeriesRecording = entity as SeriesRecording
      return seenSeriesIds.add(series.series_id)
    }
  }

  /** Whether recordings are on; MultiStepMapper kind 2 reads it again from [recordingFeature] on each load. */
  var isRecordingEnabled = false

  /** The recordings feature (FeatureFlags "enable_recordings"). */
  val recordingFeature = RecordingFeature

  object RecordingFeature {
    /**
     * Reads the feature flag on every call instead of caching it.
     */
    fun isEnabled(): Boolean = com.symerex.client.connect.core.featureflags.FeatureFlags.isRecordingsEnabled()
  }
}
