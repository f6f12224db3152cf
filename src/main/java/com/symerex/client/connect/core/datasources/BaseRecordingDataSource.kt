/*
 * Base for recording list sources. It keeps a paging cursor and a batch refresher between loads;
 * reset() drops both and raises pendingRefresh so the next load starts over. load() defers to a
 * ContentSupplier built with this source and the request's type, then stamps each item with this
 * source's type. loadRecordings() takes a recording list from a ValueSupplier, sets hasMore from
 * the cursor, and emits the series content of those recordings ordered by start time. Subclasses
 * supply the query pagers and loadContent().
 */
package com.symerex.client.connect.core.datasources

import app.pcd.tv.PcdBatchRefresher
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import app.config.ValueSupplier
import content.ContentSupplier
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapIterableObservable
import paging.PagedIterator
import paging.RecordingCursorFilter
import java.util.concurrent.Callable
import app.recording3.ObjectBoxRecordingDao.RecordingQueryPager

@Suppress("UNCHECKED_CAST")
internal abstract class BaseRecordingDataSource(type: ContentDataSource.Type?) : ContentDataSource<RecordingRequestData>(type, RecordingRequestData::class.java) {
  /**
   * Cursor over recording pages. loadRecordings sets hasMore from its hasMorePages and treats null
   * as having no more pages.
   */
  @JvmField
  var recordingCursor: PagedIterator<*>? = null
  /**
   * A subclass load creates this when it is null, for example RecordingsDataSource2.loadContent.
   * reset() nulls it so the next load builds a fresh one.
   */
  var contentCache: PcdBatchRefresher? = null

  /** The list was reset and its next load starts it afresh; the load clears it (ContentSupplier kind 2). */
  @Volatile
  var pendingRefresh = false

  init {
    // Sets the page size to 30. Subclass pagers derive their limits from it, so tvCursor asks for
    // 60.
    pageSize = 30
  }

  /**
   * Final, so subclasses cannot skip clearing the cursor and cache. super.reset() runs first, and
   * the flag is raised last, once both are null.
   */
  final override fun reset() {
    super.reset()
    recordingCursor = null
    contentCache = null
    pendingRefresh = true
  }

  final override fun isRefreshable(): Boolean {
    return true
  }

  override fun load(data: RecordingRequestData): Observable<ContentData> {
    // defer rebuilds the source for each subscriber, so each subscription runs its own load.
    val source = Observable.defer(ContentSupplier(
        2, this, data.type
    ) as Supplier<ObservableSource<ContentData>>)
    // Tag every item with the type of the data source that produced it
    return source.map(Function { contentData: ContentData ->
      contentData.sourceType = type
      contentData
    })
  }

  fun loadRecordings(): Observable<ContentData> {
    return Observable.fromCallable(ValueSupplier(this, 1) as Callable<Any>)
      .flatMap(Function { o: Any ->
        val recordings: List<Recording> = o as List<Recording>
        // With no cursor, as after reset(), hasMore is false and paging stops.
        hasMore = if (recordingCursor != null) recordingCursor!!.hasMorePages() else false
        sortedRecordings(recordings)
      })
  }

  abstract fun upcomingCursor(): RecordingQueryPager
  abstract fun tvCursor(): RecordingQueryPager
  abstract fun moviesCursor(): RecordingQueryPager
  abstract fun loadContent(): Observable<ContentData>

  /** The list of every recording kind at once (request type ALL): the source's own content load. */
  fun loadAllRecordings(): Observable<ContentData> = loadContent()

  /**
   * Accepts a recording only the first time its series_id appears, and only if that series is not
   * scheduled. The id is recorded either way, so later repeats are rejected too.
   */
  class UniqueSeriesFilter(pageSize: Int, individualEpisodeRecordingCursor: PagedIterator<Recording>) : RecordingCursorFilter(pageSize, individualEpisodeRecordingCursor) {
    val seenSeriesIds: HashSet<String> = HashSet()
    override fun accept(entity: Any): Boolean {
      val recording: Recording = entity as Recording
      return seenSeriesIds.add(recording.series_id) && !RecordingUtils.isSeriesScheduled(recording.series_id)
    }
  }

  /**
   * Accepts a recording whose category is exactly "movies" or whose series_id is non-empty, and
   * drops all others.
   */
  class MoviesOrSeriesFilter(pageSize: Int, cursor: PagedIterator<Recording>?) : RecordingCursorFilter(pageSize, cursor) {
    override fun accept(entity: Any): Boolean {
      val recording: Recording = entity as Recording
      return (recording._category == "movies"
          || StringUtils.isNotEmpty(recording.series_id))
    }
  }

  companion object {
    @JvmStatic
    fun sortedRecordings(recordings: List<Recording>): SingleFlatMapIterableObservable<List<ContentData>, ContentData> {
      // Gathers the series content into one list ordered by startTime; compareValues puts null
      // start times first.
      val sortedList: Single<List<ContentData>> = RecordingManager.fetchRecordingSeries(recordings)
          .toSortedList { first: ContentData, second: ContentData -> compareValues(first.startTime, second.startTime) }
      @Suppress("UNCHECKED_CAST")
      return SingleFlatMapIterableObservable(
          sortedList, IterableMapper.listToIterable as Function<List<ContentData>, Iterable<ContentData>>
      )
    }
  }
}
