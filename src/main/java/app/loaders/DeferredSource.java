/*
 * Each call of get builds a fresh source from owner, picked by kind. Kind 2 casts owner to
 * SeriesContent, so another owner type fails with ClassCastException, and any other kind throws
 * IllegalStateException.
 */
package app.loaders;

import app.series.SeriesContent;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Supplier;

/**
 * A source built when it is subscribed to, chosen by kind.
 * Kind 2 (SeriesContent.loadSeriesOptions): the series' episodes that are being recorded now.
 */
public final class DeferredSource implements Supplier<ObservableSource<?>> {

    public final Object owner;
    public final int kind;

    public DeferredSource(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public ObservableSource<?> get() {
        switch (kind) {
            case 2: {
                SeriesContent series = (SeriesContent) owner;
                // The series' recordings are looked up by seriesId when get runs, so each new
                // source works from the recordings of that moment, and only ongoing ones pass.
                return RecordingManager.fetchRecordingSeries(RecordingUtils.INSTANCE.getRecordingsForSeries(series.seriesId))
                        .filter(ContentData::isOngoing);
            }
            default:
                throw new IllegalStateException("No deferred source of kind " + kind);
        }
    }
}
