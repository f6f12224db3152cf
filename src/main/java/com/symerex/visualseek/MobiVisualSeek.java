package com.symerex.visualseek;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Log;

import cleanup.DeleteAllAction;

import com.facebook.datasource.DataSource;
import com.symerex.client.connect.core.datasources.TimeDataSource;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.NamedThreadFactory;

import functions.VoidAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import rx.schedulers.Schedulers;

import seekdata.DynamicMediaTime;
import seekdata.SeekConfig;
import seekdata.VisualSeekListener;

/**
 * Loads seek positions page by page. Each page request in loadPages waits on loadSignal until the
 * page callback releases it.
 */
public abstract class MobiVisualSeek {

    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new NamedThreadFactory("VisualSeek"));
    public SeekConfig config;
    public ArrayList positions;
    public ArrayList requestedPages;
    public ConnectTester pageLoader;
    public ConnectTester nextPageLoader;
    public ArrayList pendingPositions;
    public ArrayList imagePositions;
    public ArrayList timePositions;
    public SeekListener listener;
    public SeekTimeLoader timeLoader;
    public SeekImageLoader imageLoader;
    public ConcurrentHashMap<String, DataSource<Void>> dataSources;
    public ConcurrentHashMap<Integer, String> thumbnailUrls;
    public int pageSize;
    public int releaseMode;
    public int loadedCount;
    public String mediaClass;
    public boolean awaitingRelease;
    public boolean loadStarted;
    public int itemCount;
    public final List<DynamicMediaTime> mediaTimes = Collections.synchronizedList(new ArrayList<>());
    public final Semaphore loadSignal = new Semaphore(0);
    public final int invalidIndex;
    public int interval;
    public final Context appContext;
    public final TimeDataSource clock;
    public final Pair<String, String> sourcePair;
    public final String sourceId;
    public final String sourceKey;
    public VisualSeekListener callback;
    public long startTimeMillis;
    public final int durationMillis;
    public final MobiVisualSeekProvider.VS_MEDIA_TYPE mediaType;
    public final int imageHeight;

    // The names the thumbnail prefetchers (app.thumbnails) and PlaybackConsumer read this model by.

    /**
     * The timeline's thumbnail entries: the same list as mediaTimes (whose entries are thumbnail
     * entries with their time).
     */
    @SuppressWarnings("unchecked")
    public final List<app.thumbnails.ThumbnailEntry> thumbnails = (List) this.mediaTimes;
    /** The sorted positions that have a loaded frame: the same list as positions. */
    public ArrayList thumbnailTimes;
    /** Loaded positions waiting to be merged (refresh()): the same list as pendingPositions. */
    public ArrayList loadedTimes;
    /** The media class ("vod", "live", "catchup", "recordings"), set with mediaClass. */
    public String streamType;
    /** The thumbnail URL templates (current, previous): the source pair. */
    public Pair<String, String> urlTemplates;
    /**
     * The live (time-shift) window in seconds: recording frames newer than now minus it use the
     * previous URL template. 0 unless the model was made with one (ThumbnailVisualSeek).
     */
    public long liveWindow;
    /** The programme's start in ms (startTimeMillis). */
    public final long startTime;

    public abstract String getSourceKey();

    /**
     * Closes data sources before their map is cleared; clearing first would leave nothing to
     * close. Nulling the loaders' callbacks drops results that arrive after the reset.
     */
    public synchronized void reset() {
        HttpResponseCache installed = HttpResponseCache.getInstalled();
        if (installed != null) {
            installed.flush();
        }
        closeDataSources();
        this.mediaTimes.clear();
        ConcurrentHashMap<String, DataSource<Void>> dataSources = this.dataSources;
        if (dataSources != null) {
            dataSources.clear();
        }
        ConcurrentHashMap<Integer, String> thumbnailUrls = this.thumbnailUrls;
        if (thumbnailUrls != null) {
            thumbnailUrls.clear();
        }
        ConnectTester connectTester = this.pageLoader;
        if (connectTester != null) {
            connectTester.callback = null;
            List<DynamicMediaTime> mediaTimes = connectTester.mediaTimes;
            if (mediaTimes != null) {
                mediaTimes.clear();
            }
            ConcurrentHashMap<String, DataSource<Void>> sources = connectTester.dataSources;
            if (sources != null) {
                sources.clear();
            }
        }
        if (this.nextPageLoader != null) {
            this.nextPageLoader.callback = null;
        }
        SeekImageLoader seekImageLoader = this.imageLoader;
        if (seekImageLoader != null) {
            Log.d("i", "cancelled callback by ".concat("MobiVisualSeek"));
            seekImageLoader.callback = null;
            List<DynamicMediaTime> mediaTimes = seekImageLoader.mediaTimes;
            if (mediaTimes != null) {
                mediaTimes.clear();
            }
            ConcurrentHashMap<String, DataSource<Void>> sources = seekImageLoader.dataSources;
            if (sources != null) {
                sources.clear();
            }
        }
        SeekTimeLoader seekTimeLoader = this.timeLoader;
        if (seekTimeLoader != null) {
            seekTimeLoader.callback = null;
            List<DynamicMediaTime> mediaTimes = seekTimeLoader.mediaTimes;
            if (mediaTimes != null) {
                mediaTimes.clear();
            }
            ConcurrentHashMap<String, DataSource<Void>> sources = seekTimeLoader.dataSources;
            if (sources != null) {
                sources.clear();
            }
        }
        if (this.callback != null) {
            this.callback = null;
        }
    }

    /**
     * Requires initialize() to have created dataSources.
     */
    public final synchronized void closeDataSources() {
        for (DataSource<Void> next : this.dataSources.values()) {
            next.close();
        }
    }

    /**
     * Times arrive in seconds and are stored in milliseconds. The start is widened to long before
     * multiplying. The duration is multiplied as int, so it fits only up to 2,147,483 seconds. An
     * imageHeight of -1 selects 540.
     */
    public MobiVisualSeek(Context context, TimeDataSource clock, Pair pair, String sourceKey, MobiVisualSeekProvider.CallbackForwarder callback, int startTimeSeconds, int durationSeconds, MobiVisualSeekProvider.VS_MEDIA_TYPE mediaType, int imageHeight) {
        this.invalidIndex = -1;
        this.interval = 12;
        this.appContext = context.getApplicationContext();
        this.clock = clock;
        this.sourcePair = pair;
        this.sourceId = (String) pair.getSecond();
        this.sourceKey = sourceKey;
        this.callback = callback;
        this.startTimeMillis = ((long) Integer.valueOf(startTimeSeconds).intValue()) * 1000;
        this.durationMillis = durationSeconds * 1000;
        this.mediaType = mediaType;
        this.imageHeight = -1 == imageHeight ? 540 : imageHeight;
        this.urlTemplates = pair;
        this.startTime = this.startTimeMillis;
        this.vodInterval = this.interval;
        this.duration = this.durationMillis;
        this.startOffset = this.startTimeMillis;
        this.lastIndex = this.invalidIndex;
    }

    public void initialize() {
        rx.Completable.fromAction(new DeleteAllAction(this, 29)).onErrorComplete().subscribeOn(Schedulers.io()).subscribe();
        this.positions = new ArrayList();
        this.pendingPositions = new ArrayList();
        this.imagePositions = new ArrayList();
        this.timePositions = new ArrayList();
        this.requestedPages = new ArrayList();
        this.dataSources = new ConcurrentHashMap();
        this.thumbnailUrls = new ConcurrentHashMap();
        this.thumbnailTimes = this.positions;
        this.loadedTimes = this.pendingPositions;
        this.config = new SeekConfig(this.sourceKey);
        // Maps by enum ordinal, so reordering VS_MEDIA_TYPE changes the result. RECORDING and
        // CATCHUP count as live while now lies in [start, start + duration], both ends inclusive.
        // For example, with start 1,000,000 ms and duration 3,600,000 ms, a now of 2,000,000 gives
        // "live".
        int ordinal = this.mediaType.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    long now = TimeDataSource.currentTimeMillis();
                    long start = this.startTimeMillis;
                    // A recording that is still within its airing window is treated as live
                    if (start > now || now > start + ((long) this.durationMillis)) {
                        this.mediaClass = "recordings";
                    } else {
                        this.mediaClass = "live";
                    }
                } else if (ordinal != 3) {
                    this.mediaClass = "";
                } else {
                    long now = TimeDataSource.currentTimeMillis();
                    long start = this.startTimeMillis;
                    if (start <= now && now <= start + ((long) this.durationMillis)) {
                        this.mediaClass = "live";
                    } else {
                        this.mediaClass = "catchup";
                    }
                }
            } else {
                this.mediaClass = "vod";
            }
        } else {
            this.mediaClass = "live";
        }
        Log.d("MobiVisualSeek", new StringBuilder("Set MediaClass To - ").append(this.mediaClass).toString());
        this.streamType = this.mediaClass;
        this.mode = this.mediaClass;
    }

    /**
     * Blocks the calling thread until every page has been released. Page count: for vod it is
     * pageSize / interval (48 / 12 = 4 pages). For catchup, recordings and live it is pageSize.
     * Any other class gets 0 pages, so the method returns at once.
     */
    public final void loadPages() {
        int pageCount;
        int step;
        this.loadStarted = true;
        if (this.mediaClass.equalsIgnoreCase("vod") && (step = this.interval) > 0) {
            pageCount = this.pageSize / step;
        } else if (!this.mediaClass.equalsIgnoreCase("catchup") && !this.mediaClass.equalsIgnoreCase("recordings") && !this.mediaClass.equalsIgnoreCase("live")) {
            pageCount = 0;
        } else {
            pageCount = this.pageSize;
        }
        String configName = this.config.name;
        this.pageLoader = new ConnectTester(this, new ConnectTester.Callback() {
            @Override
            public final void onLoaded(List<Integer> list) {
                if (!list.isEmpty()) {
                    synchronized (MobiVisualSeek.this.pendingPositions) {
                        MobiVisualSeek.this.pendingPositions.addAll(list);
                    }
                    MobiVisualSeek.this.mergePending();
                }
                MobiVisualSeek mobiVisualSeek = MobiVisualSeek.this;
                mobiVisualSeek.loadedCount += list.size();
                // Acts only once the loader has no pending requests. A positive releaseMode
                // releases the next page after 5 s. Zero parks the loop with awaitingRelease until
                // the provider's first progress event. A negative value releases at once.
                if (MobiVisualSeek.this.pageLoader.pending.size() == 0) {
                    VisualSeekListener progressListener = MobiVisualSeek.this.callback;
                    if (progressListener != null) {
                        progressListener.onProgress((float) (MobiVisualSeek.this.loadedCount * 1.0 / MobiVisualSeek.this.mediaTimes.size()));
                    }
                    int mode = MobiVisualSeek.this.releaseMode;
                    if (mode > 0) {
                        // Delay the next page request by five seconds
                        rx.Completable.timer(5L, TimeUnit.SECONDS, Schedulers.computation()).onErrorComplete().doOnCompleted(new VoidAction() {
                            @Override
                            public final void call() {
                                MobiVisualSeek.this.loadSignal.release();
                            }
                        }).subscribe();
                    } else if (mode == 0) {
                        MobiVisualSeek.this.awaitingRelease = true;
                    } else {
                        MobiVisualSeek.this.loadSignal.release();
                    }
                }
            }

            @Override
            public final void onError(String message) {
                VisualSeekListener errorListener = MobiVisualSeek.this.callback;
                if (errorListener != null) {
                    errorListener.onError(message);
                }
            }
        }, this.dataSources);
        while (this.requestedPages.size() < pageCount) {
            if (this.mediaClass.equalsIgnoreCase("vod")) {
                this.pageLoader.load(this.requestedPages.size() * this.interval, this.itemCount, this.pageSize);
            } else if (this.mediaClass.equalsIgnoreCase("catchup") || this.mediaClass.equals("recordings")) {
                this.pageLoader.load(this.requestedPages.size(), this.mediaTimes.size(), this.pageSize);
            } else if (this.mediaClass.equalsIgnoreCase("live")) {
                this.pageLoader.load(this.requestedPages.size(), pageCount * 20, this.pageSize);
            }
            // The list's size is the index of the next page. For vod that page starts at size *
            // interval, so page 2 with interval 12 starts at 24.
            synchronized (this) {
                ArrayList arrayList = this.requestedPages;
                arrayList.add(Integer.valueOf(arrayList.size()));
            }
            try {
                // An interrupt is only logged. The loop continues and issues the next request
                // without waiting.
                this.loadSignal.acquire();
            } catch (InterruptedException interrupted) {
                Log.d("MobiVisualSeek", new StringBuilder("InterruptedException received").toString());
            }
        }
    }

    /**
     * Merges pending, image and time positions into positions, removes duplicates and nulls, then
     * sorts ascending. indexOfPosition depends on that order. Lock order: this, then
     * pendingPositions.
     */
    public final synchronized void mergePending() {
        boolean changed;
        synchronized (this.pendingPositions) {
            if (this.pendingPositions.isEmpty()) {
                changed = false;
            } else {
                this.positions.addAll(this.pendingPositions);
                this.pendingPositions.clear();
                changed = true;
            }
            if (!this.imagePositions.isEmpty() || !this.timePositions.isEmpty()) {
                if (!this.imagePositions.isEmpty()) {
                    this.positions.addAll(this.imagePositions);
                    this.imagePositions.clear();
                }
                if (!this.timePositions.isEmpty()) {
                    this.positions.addAll(this.timePositions);
                    this.timePositions.clear();
                }
                // Drop duplicates while keeping insertion order
                LinkedHashSet linkedHashSet = new LinkedHashSet(this.positions);
                this.positions.clear();
                this.positions.addAll(linkedHashSet);
                changed = true;
            }
            // Nulls must go before sorting, because Integer comparison cannot handle null.
            if (changed && !this.positions.isEmpty()) {
                this.positions.removeAll(Collections.singleton((Object) null));
                Collections.sort(this.positions);
            }
        }
    }

    /**
     * Requests a single page on demand without waiting on loadSignal, but still counts it in
     * requestedPages.
     */
    public final void loadNextPage(int index, int step) {
        int size = this.requestedPages.size();
        String configName = this.config.name;
        this.nextPageLoader = new ConnectTester(this, new NextPageCallback(this), this.dataSources);
        if (this.mediaClass.equalsIgnoreCase("vod")) {
            this.nextPageLoader.load(size * this.interval, this.itemCount, this.pageSize);
        } else if (this.mediaClass.equalsIgnoreCase("catchup") || this.mediaClass.equals("recordings")) {
            this.nextPageLoader.load(0, this.mediaTimes.size() - 1, this.pageSize);
        } else if (this.mediaClass.equalsIgnoreCase("live")) {
            if (MobiVisualSeekProvider.VS_MEDIA_TYPE.LIVE.equals(this.mediaType) && StringUtils.noneNull(new DynamicMediaTime[]{this.mediaTimes.get(index)})) {
                long time = this.mediaTimes.get(index).time;
                // Media times are in seconds. A point later than now reports progress 0 and
                // requests nothing.
                if (time > TimeDataSource.currentTimeMillis() / 1000) {
                    Log.i("MobiVisualSeek", "No Seek Image available at current point.");
                    VisualSeekListener progressListener = this.callback;
                    if (progressListener != null) {
                        progressListener.onProgress(0.0f);
                    }
                } else {
                    this.nextPageLoader.load(0, index, step);
                }
            } else {
                this.nextPageLoader.load(0, index, step);
            }
        }
        synchronized (this) {
            ArrayList arrayList = this.requestedPages;
            arrayList.add(Integer.valueOf(arrayList.size()));
        }
    }

    /**
     * Binary search over the sorted positions. It returns the exact match's index. When no value
     * matches and the range narrows to one slot, it returns that slot. For [0, 12, 24] and 20 it
     * returns 1. An empty list gives 0, and a negative or null entry gives invalidIndex.
     */
    public final synchronized int indexOfPosition(int position) {
        int high = this.positions.size();
        int low = 0;
        while (high > low) {
            int middle = (low + high) / 2;
            int intValue = this.positions.get(middle) != null ? ((Integer) this.positions.get(middle)).intValue() : this.invalidIndex;
            if (intValue < 0) {
                Log.w("MobiVisualSeek", new StringBuilder("DynamicMediaTime value at position ").append(middle).append(" is null").toString());
                return this.invalidIndex;
            } else if (intValue == position) {
                return middle;
            } else {
                // low is set to middle rather than middle + 1, so this check is what ends the
                // search on a one-slot range.
                if (high - low == 1) {
                    return low;
                }
                if (intValue > position) {
                    high = middle;
                } else if (intValue < position) {
                    low = middle;
                }
            }
        }
        return 0;
    }

    /**
     * For vod, pageSize is a twentieth of itemCount rounded down to a multiple of interval: 1000
     * items give 50, then 48 with interval 12. Requires a nonzero interval. Catchup and recordings
     * use (count - 1) / 20. Live uses the index at the current time / 20.
     */
    public final void computePageCount() {
        if (this.mediaClass.equals("vod")) {
            this.pageSize = this.itemCount / 20;
            this.pageSize = (this.pageSize / this.interval) * this.interval;
        } else if (this.mediaClass.equals("catchup") || this.mediaClass.equals("recordings")) {
            this.pageSize = (this.mediaTimes.size() - 1) / 20;
        } else if (this.mediaClass.equalsIgnoreCase("live")) {
            this.pageSize = findIndexAtTime(TimeDataSource.currentTimeMillis() / 1000) / 20;
        }
    }

    /**
     * Returns the last index whose time is at or before the given seconds, skipping null entries.
     * It stops at 0 even if no entry qualifies, and returns -1 on an empty list.
     */
    public final synchronized int findIndexAtTime(long time) {
        int index;
        index = this.mediaTimes.size() - 1;
        while (index > 0 && (this.mediaTimes.get(index) == null || this.mediaTimes.get(index).time > time)) {
            index--;
        }
        return index;
    }

    /**
     * position is in milliseconds. Vod, catchup and recordings ignore it and call loadNextPage(0,
     * 0). For non-LIVE types, index = seconds from start / interval. With a position 600 s in and
     * interval 12, index is 50. Because 600 > 240 and 50 / 12 > 1, step becomes 50 / 20 = 2. A
     * live class with LIVE type uses index 1, step 1.
     */
    public final void loadAtPosition(Long position) {
        if (!this.mediaClass.equalsIgnoreCase("vod") && !this.mediaClass.equalsIgnoreCase("catchup") && !this.mediaClass.equals("recordings")) {
            boolean isLiveClass = "live".equalsIgnoreCase(this.mediaClass);
            MobiVisualSeekProvider.VS_MEDIA_TYPE live = MobiVisualSeekProvider.VS_MEDIA_TYPE.LIVE;
            int step = 1;
            int index;
            if (isLiveClass && live == this.mediaType) {
                index = 1;
            } else {
                index = Long.valueOf((position.longValue() - this.startTimeMillis) / 1000).intValue() / this.interval;
            }
            if (!"live".equalsIgnoreCase(this.mediaClass) || live != this.mediaType) {
                int seconds = Long.valueOf((position.longValue() - this.startTimeMillis) / 1000).intValue();
                int currentInterval = this.interval;
                if (seconds > currentInterval * 20 && index / currentInterval > 1) {
                    step = index / 20;
                }
            }
            loadNextPage(index, step);
        } else {
            loadNextPage(0, 0);
        }
    }

    // The names the seek preview (app.seekpreview.SeekPreviewController) reads this model by.

    /** Fetches the preview thumbnails around the position the user seeks to; made on first use. */
    public app.thumbnails.PollingThumbnailPrefetcher prefetcher;

    /** How many thumbnails on each side of a seek position the prefetcher fetches. */
    public int prefetchWindow = 5;

    /** The media class the positions are kept for: "vod", "live", "catchup" or "recordings". */
    public String getStreamType() {
        return this.mediaClass;
    }

    /** Seconds between two vod positions. */
    public int getVodInterval() {
        return this.interval;
    }

    /** The programme's length in ms. */
    public int getDuration() {
        return this.durationMillis;
    }

    /** The programme's start in ms. */
    public long getStartTime() {
        return this.startTimeMillis;
    }

    /** The sorted positions (seconds) that have a preview frame. */
    public ArrayList getFrameIndices() {
        return this.positions;
    }

    /** The listener that gets this model's load progress (cleared when the seek preview goes away). */
    public VisualSeekListener getPendingCallback() {
        return this.callback;
    }

    public void setPendingCallback(VisualSeekListener listener) {
        this.callback = listener;
    }

    /** The index that indexForPosition gives when no frame can be found. */
    public int getMinFrameIndex() {
        return this.invalidIndex;
    }

    /** The index in getFrameIndices() of the frame for a position in seconds (see indexOfPosition). */
    public int indexForPosition(int position) {
        return indexOfPosition(position);
    }

    /** One loaded preview image: the frame position (seconds) it shows and where its image is. */
    public static final class Tile {
        public final int position;
        public final String baseUrl;
        public final String imageName;

        public Tile(int position, String baseUrl, String imageName) {
            this.position = position;
            this.baseUrl = baseUrl;
            this.imageName = imageName;
        }
    }

    /**
     * The loaded preview images (thumbnailUrls), in position order, each URL split at its last '/'
     * into the folder and the image's name.
     */
    public synchronized java.util.List<Tile> getTiles() {
        java.util.List<Tile> tiles = new ArrayList<>();
        if (this.thumbnailUrls == null) {
            return tiles;
        }
        java.util.List<Integer> keys = new ArrayList<>(this.thumbnailUrls.keySet());
        Collections.sort(keys);
        for (Integer position : keys) {
            String url = this.thumbnailUrls.get(position);
            if (url == null) {
                continue;
            }
            int cut = url.lastIndexOf('/') + 1;
            tiles.add(new Tile(position, url.substring(0, cut), url.substring(cut)));
        }
        return tiles;
    }

    /**
     * The index in getTiles() of the image for a frame position: the last image at or before it
     * (the first image when the position comes before them all).
     */
    public synchronized int tileIndexFor(int position) {
        java.util.List<Tile> tiles = getTiles();
        int index = 0;
        for (int i = 0; i < tiles.size(); i++) {
            if (tiles.get(i).position <= position) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    /** The URL of the image named imageName in the folder baseUrl. */
    public String buildImageUrl(String baseUrl, String imageName) {
        return baseUrl + imageName;
    }

    public interface SeekListener {}

    public enum ITEM {
        Thumbnail,
        Time,
        Index
    }

    /**
     * The bubble overlay's callback (BubbleOverlayView sets it when it shows thumbnails); the
     * thumbnail prefetcher reaches the overlay through it when new thumbnails arrive.
     */
    public app.dispatch.MultiTypeCallback bubbleCallback;

    /** The thumbnail URL (template) this model loads from: the first of the source pair. */
    public String getUrl() {
        return this.sourcePair.getFirst();
    }

    /** Merges the loaded positions waiting in loadedTimes into the sorted positions. */
    public void refresh() {
        mergePending();
    }

    // The names app.dispatch4.UiTask (the posted work of a dragged seek position) reads this model by.

    /** The media class, set with mediaClass. */
    public String mode;
    /** Seconds between two vod positions (interval). */
    public int vodInterval;
    /** The programme's length in ms (durationMillis). */
    public int duration;
    /** The programme's start in ms (startTimeMillis), added to a position before it becomes seconds. */
    public long startOffset;
    /** The index no frame is found at (invalidIndex); only indexes past it carry a frame. */
    public int lastIndex;

    /** The index in thumbnailTimes of the frame for a time in seconds (indexOfPosition). */
    public int indexForTime(int time) {
        return indexOfPosition(time);
    }
}
