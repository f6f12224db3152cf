package app.functions;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;

import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Steps of a series load, chosen by kind.
 * Kind 27 (SeriesContent.loadSeriesOptions, as its reduce): of two episodes, the one that starts
 * first (the first of the two when they start together).
 * Kind 26 (SeriesContent.loadContent, the details of a series from another source): logs the
 * failed details request.
 */
public final class Combiners implements BiFunction<Object, Object, Object>, Consumer<Object> {

    public final int kind;

    public Combiners(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object first, Object second) {
        switch (kind) {
            case 27: {
                ContentData a = (ContentData) first;
                ContentData b = (ContentData) second;
                return b.getStartTime() < a.getStartTime() ? b : a;
            }
            default:
                throw new IllegalStateException("No combiner of kind " + kind);
        }
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 26:
                AppLogger.getInstance().error("v", "Error loading series details: " + value);
                return;
            default:
                throw new IllegalStateException("No consumer of kind " + kind);
        }
    }
}
