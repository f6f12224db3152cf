package app.common;

import com.symerex.client.connect.core.log.AppLogger;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Writes a load's failure to the app log, its message chosen by kind.
 * Kind 24 (SeriesContent.loadEpisodes): the series' latest available episode could not be loaded;
 * the series screen keeps the episode it has.
 */
public final class StringFormatter implements Consumer<Object> {

    public final int kind;

    public StringFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object error) {
        switch (kind) {
            case 24:
                AppLogger.getInstance().error("v", "Error loading latest available episode: " + error);
                return;
            default:
                throw new IllegalStateException("No error formatter of kind " + kind);
        }
    }
}
