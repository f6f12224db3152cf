package app.series;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.data.ContentRepository;
import io.reactivex.rxjava3.core.Completable;

/**
 * Loads the series of one item: the item itself by its id (through contentRepository), the
 * series' episodes in userRegion (SeriesLoader.loadEpisodes) and the channels that can record the
 * series (seriesOptions; with useCache false the backend is asked for a fresh answer).
 * app.browse.DeferredContentLoader's last arm (a ContentRequest) is its only user.
 */
public final class SeriesRequest {
    public final String contentId;
    public final String userRegion;
    public boolean useCache = true;
    public SeriesOptionsManager seriesOptions;
    public ContentRepository contentRepository;

    /** The item, once execute() has loaded it. */
    public ContentData content;
    /** The series' episodes, once execute() has loaded them. */
    public List<ContentData> episodes = Collections.emptyList();
    /** The channels that can record the series, as they arrive. */
    public final List<Channel> channels = new ArrayList<>();

    public SeriesRequest(String contentId, String userRegion) {
        this.contentId = contentId;
        this.userRegion = userRegion;
    }

    /** Completes once the item, its episodes and the recordable channels are loaded; an item that is not found fails it. */
    @SuppressWarnings("unchecked")
    public Completable execute() {
        return contentRepository.fetch(Collections.singletonList(contentId)).firstOrError()
                .flatMapCompletable(item -> {
                    content = item;
                    String seriesId = item.seriesId;
                    Completable episodesLoad = SeriesLoader.loadEpisodes(seriesId, userRegion, false, false)
                            .doOnSuccess(list -> episodes = (List<ContentData>) list)
                            .ignoreElement();
                    Completable optionsLoad = seriesOptions.observeOptions(seriesId, !useCache)
                            .doOnNext(channels::add)
                            .ignoreElements();
                    return Completable.mergeArray(episodesLoad, optionsLoad);
                });
    }
}
