package app.series;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.ArrayList;

import io.reactivex.rxjava3.core.Observable;

/**
 * The episode source behind a details rows screen (BaseRowsFragment.dataProvider). Its episodes
 * stream from getEpisodes; while they pass, the source's callbacks sort each one into
 * availableItems (playable now) or otherItems.
 */
public abstract class ContentDataSource2 {

    public final ArrayList<ContentData> availableItems = new ArrayList<>();
    public final ArrayList<ContentData> otherItems = new ArrayList<>();

    public abstract Observable<ContentData> getEpisodes();

    /**
     * The episodes of a fresh load: both lists are emptied when it is subscribed, so a reload does
     * not keep the items of the one before.
     */
    public Observable<ContentData> getObservable() {
        return Observable.defer(() -> {
            availableItems.clear();
            otherItems.clear();
            return getEpisodes();
        });
    }
}
