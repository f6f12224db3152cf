package app.browse;

import app.series.SeriesContent;

import com.symerex.client.connect.core.datasources.ContentData;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Keeps a loaded value on its target, chosen by kind.
 * Kind 15 (SeriesContent.loadContent's series load): the series' episode to resume becomes its
 * episodeContent (SwitchRunnable 6 logs it once the load is over).
 */
public final class SwitchConsumer implements Consumer<Object> {

    public final Object target;
    public final int kind;

    public SwitchConsumer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 15:
                ((SeriesContent) target).episodeContent = (ContentData) value;
                return;
            default:
                throw new IllegalStateException("No consumer of kind " + kind);
        }
    }
}
