package app.functions;

import app.series.SeriesContent;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Keeps a loaded item on its owner, chosen by kind.
 * Kind 7 (SeriesContent.loadSeriesOptions): the series' next episode to record or air (the one
 * being recorded or scheduled to record first, else the earliest upcoming one) becomes the
 * series' lastContent.
 */
public final class ContentConsumer implements Consumer<Object> {

    public final Object owner;
    public final int kind;

    public ContentConsumer(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 7: {
                SeriesContent series = (SeriesContent) owner;
                series.lastContent = (ContentData) value;
                AppLogger.getInstance().debug("v", "Finished Loading upcoming episode: " + series.lastContent);
                return;
            }
            default:
                throw new IllegalStateException("No content consumer of kind " + kind);
        }
    }
}
