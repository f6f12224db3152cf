package com.symerex.visualseek;

import android.content.Context;

import com.facebook.datasource.DataSource;
import com.symerex.client.connect.core.datasources.TimeDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;

import seekdata.DynamicMediaTime;
import seekdata.SeekConfig;

/**
 * The visual seek model that PlaybackConsumer builds for a media session (live channel, vod,
 * recording): a MobiVisualSeek made from the thumbnail URLs, whose set-up PlaybackConsumer does
 * itself (media class, collections, timeline). Its collections are MobiVisualSeek's under the
 * names PlaybackConsumer gives them; startLoading/scheduleLoad hand them to the model and load
 * as MobiVisualSeek does.
 */
public final class ThumbnailVisualSeek extends MobiVisualSeek {

    /** The context the model was built in. */
    public final Context context;
    /** The callback of the model's session token. */
    public final MobiVisualSeekProvider.ModelCallback callback;
    /** The programme's length in ms. */
    public final int durationMs;
    /** Seconds between two frames. */
    public final int thumbnailInterval;
    /** The time-shift window in seconds (-1: none). */
    public final int maxWindow;
    /** The length PlaybackConsumer sets: seconds for vod, ms for the other classes. */
    public int duration;
    /** Positions waiting to be merged (pendingPositions). */
    public ArrayList pendingTiles;
    /** Loaded positions, sorted (positions). */
    public ArrayList loadedTiles;
    /** Positions whose thumbnail could not be loaded. */
    public ArrayList failedTiles;
    /** Positions asked for by image (imagePositions). */
    public ArrayList queuedTiles;
    /** Thumbnail URLs by position (thumbnailUrls). */
    public ConcurrentHashMap<Integer, String> tileCache;
    /** The image requests by URL (dataSources). */
    public ConcurrentHashMap<String, DataSource<Void>> bitmapCache;

    public ThumbnailVisualSeek(Context context, TimeDataSource clock, Pair urls, MobiVisualSeekProvider.ModelCallback callback, int startTime, int duration, MobiVisualSeekProvider.VS_MEDIA_TYPE mediaType, int tsDuration) {
        super(context, clock, urls, (String) urls.getFirst(), callback, startTime, duration, mediaType, -1);
        this.context = context;
        this.callback = callback;
        this.durationMs = this.durationMillis;
        this.thumbnailInterval = this.interval;
        this.maxWindow = tsDuration;
        this.liveWindow = tsDuration;
    }

    @Override
    public String getSourceKey() {
        return this.sourceKey;
    }

    /**
     * The timeline entries from fromSec up to toSec (server seconds), one interval apart, each
     * named by its time.
     */
    public List<DynamicMediaTime> buildThumbnails(int fromSec, int toSec) {
        List<DynamicMediaTime> entries = new ArrayList<>();
        if (this.thumbnailInterval <= 0) {
            return entries;
        }
        for (int time = fromSec; time <= toSec; time += this.thumbnailInterval) {
            entries.add(new DynamicMediaTime(time, time + ".jpeg"));
        }
        return entries;
    }

    /** Hands the collections to the model and sizes its pages from the timeline. */
    public synchronized void startLoading() {
        if (this.requestedPages == null) {
            this.requestedPages = new ArrayList();
            this.positions = this.loadedTiles != null ? this.loadedTiles : new ArrayList();
            this.pendingPositions = this.pendingTiles != null ? this.pendingTiles : new ArrayList();
            this.imagePositions = this.queuedTiles != null ? this.queuedTiles : new ArrayList();
            this.timePositions = new ArrayList();
            this.dataSources = this.bitmapCache != null ? this.bitmapCache : new ConcurrentHashMap<>();
            this.thumbnailUrls = this.tileCache != null ? this.tileCache : new ConcurrentHashMap<>();
            this.config = new SeekConfig(this.sourceKey);
            this.thumbnailTimes = this.positions;
            this.loadedTimes = this.pendingPositions;
        }
        this.streamType = this.mediaClass;
        // vod pages step through seconds up to the length, the others through the timeline.
        this.itemCount = "vod".equalsIgnoreCase(this.mediaClass) ? this.duration : this.mediaTimes.size();
        computePageCount();
    }

    /**
     * Loads the page around index (step apart) at once, as MobiVisualSeek.loadNextPage; the paged
     * load follows when the provider hears the first progress.
     */
    public void scheduleLoad(int index, int step) {
        startLoading();
        loadNextPage(index, step);
    }
}
