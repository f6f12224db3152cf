package com.symerex.visualseek;

import app.thumbnails.ThumbnailPrefetcher;

import com.facebook.datasource.DataSource;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import seekdata.DynamicMediaTime;

/**
 * Loads one page of a visual seek model's thumbnails: the thumbnail prefetcher of app.thumbnails
 * (Fresco prefetches to the bitmap cache) that reports to a page callback. load(offset, max, step)
 * asks for the entries offset, offset + step, ... up to max (times in seconds for vod, indices
 * into the timeline otherwise); each answered thumbnail reports its position through
 * Callback.onLoaded, a failed one an empty list (the page goes on without it).
 */
public class ConnectTester extends ThumbnailPrefetcher {

    /** Hears what this page loads. */
    public interface Callback {
        void onLoaded(List<Integer> positions);

        void onError(String error);
    }

    /** Where the results go; MobiVisualSeek.reset clears it so late results are dropped. */
    public Callback callback;
    /** The model's timeline (the same list as the model's mediaTimes and thumbnails). */
    public final List<DynamicMediaTime> mediaTimes;
    /** The image requests of the model by URL. */
    public final ConcurrentHashMap<String, DataSource<Void>> dataSources;
    /** The requests of this loader that have no answer yet, by URL. */
    public final ConcurrentHashMap pending;

    public ConnectTester(MobiVisualSeek seek, Callback callback, ConcurrentHashMap<String, DataSource<Void>> dataSources) {
        super(seek, 0, dataSources);
        this.callback = callback;
        this.mediaTimes = seek.mediaTimes;
        this.dataSources = dataSources;
        this.pending = this.keyToTime;
    }

    /** Requests the entries offset, offset + step, ... up to max. */
    public void load(int offset, int max, int step) {
        try {
            submitRequests(offset, max, step);
        } catch (RuntimeException e) {
            Callback target = this.callback;
            if (target != null) {
                target.onError(e.getMessage());
            }
        }
    }

    @Override
    public void onThumbnailsReady(List<Integer> times) {
        Callback target = this.callback;
        if (target != null) {
            target.onLoaded(times);
        }
    }

    @Override
    public void onThumbnailFailed(int time, String url) {
        if (seek instanceof ThumbnailVisualSeek && ((ThumbnailVisualSeek) seek).failedTiles != null) {
            ((ThumbnailVisualSeek) seek).failedTiles.add(time);
        }
        Callback target = this.callback;
        if (target != null) {
            target.onLoaded(Collections.<Integer>emptyList());
        }
    }
}
