/*
 * Supplies recordings through RecordingManager pagers: tv recordings, queried at twice the limit,
 * plus movies and upcoming recordings. The first call to loadContent wraps the tv cursor in a
 * SeriesDeduplicator and a PcdBatchRefresher and keeps that wrapper in recordingCursor for later
 * pages. Each load then runs a QueryCallable and ResponseMapper2 over this source.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.datasources.ContentDataSource.Type;

import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.rest.data.Recording;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashSet;

import paging.PagedIterator;
import paging.RecordingCursorFilter;
import app.recording3.ObjectBoxRecordingDao.RecordingQueryPager;
import app.pcd.tv.PcdBatchRefresher;
import app.content3.ResponseMapper2;

public final class RecordingsDataSource extends BaseRecordingDataSource {

    public RecordingsDataSource(Type type) {
        super(type);
    }

    @Override
    public final RecordingQueryPager tvCursor() {
        // The tv query reads limit * 2 rows (40 for a limit of 20), unlike the other cursors,
        // since the SeriesDeduplicator wrapped around it in loadContent can discard rows.
        return RecordingManager.queryRecordingsByCategory(limit * 2, "tv");
    }

    @Override
    public final RecordingQueryPager moviesCursor() {
        return RecordingManager.queryRecordingsByCategory(limit, "movies");
    }

    @Override
    public final RecordingQueryPager upcomingCursor() {
        return RecordingManager.queryUpcomingRecordings(limit);
    }

    @Override
    public final Observable<ContentData> loadContent() {
        // The wrapper is built only once, so the same deduplicator and its set of seen series
        // persist across pages, and a series shown on an earlier page is not repeated later.
        if (recordingCursor == null) {
            recordingCursor = new PcdBatchRefresher(new SeriesDeduplicator(limit, tvCursor()), limit);
        }

        return Observable.fromCallable(new QueryCallable(this, 1))
                .flatMap((io.reactivex.rxjava3.functions.Function) new ResponseMapper2(this, 14));
    }

    /** Accepts only the first recording of each series. */
    public final class SeriesDeduplicator extends RecordingCursorFilter {
        /**
         * add returns false for an id already in the set, which is what rejects later recordings
         * of the same series; recordings with a null series_id all count as one series.
         */
        public HashSet<String> seenSeriesIds = new HashSet<>();

        public SeriesDeduplicator(int initialBatch, PagedIterator cursor) {
            super(initialBatch, cursor);
        }

        @Override
        public final boolean accept(Object o) {
            Recording recording = (Recording) o;
            return seenSeriesIds.add(recording.series_id);
        }
    }
}
