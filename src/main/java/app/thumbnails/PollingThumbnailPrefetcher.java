package app.thumbnails;

import app.dispatch.DispatchingCallback;
import app.dispatch.MultiTypeCallback;
import com.symerex.client.util.TimeUtils;

import com.facebook.datasource.DataSource;
import com.symerex.visualseek.MobiVisualSeek;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public final class PollingThumbnailPrefetcher extends ThumbnailPrefetcher {
    public static final Object LOCK = new Object();
    public DispatchingCallback syncTask;
    public int defaultPosition;
    public int lastIndex;
    public Timer timer;
    /** Run once every thumbnail asked for has been answered (fetched or failed). */
    public io.reactivex.rxjava3.functions.Action onComplete;
    /** How long a seek position must stay put before its thumbnails are fetched (PrefetchTask). */
    public int delayMs;
    /** How many thumbnails on each side of a seek position are fetched (the seek's prefetchWindow). */
    public int prefetchWindow = 5;

    public PollingThumbnailPrefetcher(MobiVisualSeek mobiVisualSeek, int prefetchMode, ConcurrentHashMap<String, DataSource<Void>> pendingRequestMap) {
        super(mobiVisualSeek, prefetchMode, pendingRequestMap);
    }

    /**
     * Returns a time for vod and an index otherwise; for vod it is the time five entries ahead, or
     * defaultPosition past the end, e.g. index 3 gives thumbnailTimes[8].
     */
    public static int computeEndIndex(PollingThumbnailPrefetcher prefetcher, int index) {
        int end = index + prefetcher.prefetchWindow;
        MobiVisualSeek seek = prefetcher.seek;
        int result;
        if (seek != null && seek.streamType.equalsIgnoreCase("vod")) {
            result = end >= seek.thumbnailTimes.size() ? prefetcher.defaultPosition : ((Integer) seek.thumbnailTimes.get(end)).intValue();
        } else {
            List<ThumbnailEntry> thumbnails = prefetcher.thumbnails;
            if (seek != null && seek.streamType.equalsIgnoreCase("live")) {
                if (prefetcher.isValidIndex(0)) {
                    int firstPosition = thumbnails.get(0).position;
                    // index of the thumbnail for the current time
                    int current = (Long.valueOf(TimeUtils.currentTimeMillis() / 1000L).intValue() - firstPosition) / prefetcher.thumbnailInterval;
                    result = current >= thumbnails.size() ? thumbnails.size() - 1 : current;
                } else {
                    result = 0;
                }
            } else {
                // Other stream types cap index plus 5 at the last index.
                result = Math.min(end, thumbnails.size() - 1);
            }
        }
        return result;
    }

    public static int computeStartIndex(PollingThumbnailPrefetcher prefetcher, int index) {
        // Goes five entries back, never below 0; for vod, thumbnailTimes must hold at least start
        // + 1 entries.
        int start = index - prefetcher.prefetchWindow;
        if (start < 0) {
            start = 0;
        }
        MobiVisualSeek seek = prefetcher.seek;
        return seek.streamType.equalsIgnoreCase("vod") ? ((Integer) seek.thumbnailTimes.get(start)).intValue() : start;
    }

    @Override
    public final void onThumbnailFailed(int time, String url) {
        notifyIfComplete();
    }

    /** Runs onComplete when no thumbnail request is outstanding any more. */
    public final void notifyIfComplete() {
        if (onComplete != null && keyToTime.isEmpty()) {
            try {
                onComplete.run();
            } catch (Throwable e) {
                android.util.Log.w("PollingThumbnailPrefetcher", "prefetch completion failed", e);
            }
        }
    }

    @Override
    public final void onThumbnailsReady(List<Integer> list) {
        // syncTask must be set, with a MobiVisualSeek as its target, before any thumbnail result
        // arrives.
        MobiVisualSeek mobiVisualSeek = (MobiVisualSeek) this.syncTask.target;
        // The times are recorded only when at least one of them is not already in thumbnailTimes.
        if (!mobiVisualSeek.thumbnailTimes.containsAll(list)) {
            mobiVisualSeek.loadedTimes.addAll(list);
            if (mobiVisualSeek.bubbleCallback != null) {
                MultiTypeCallback task = mobiVisualSeek.bubbleCallback;
                MobiVisualSeek seek = ((BubbleOverlayView) task.target).seek;
                // Only non-vod seeks are refreshed when thumbnails arrive.
                if (!seek.streamType.equalsIgnoreCase("vod")) {
                    seek.refresh();
                }
            }
        }
        notifyIfComplete();
    }

    // The names app.dispatch4.UiTask (the posted work of a dragged seek position) calls this by.

    /** Whether a thumbnail stands at index (isValidIndex). */
    public final boolean hasThumbnail(int index) {
        return isValidIndex(index);
    }

    /** Fetches the thumbnails from start to end, step apart (submitRequests). */
    public final void prefetch(int start, int end, int step) {
        submitRequests(start, end, step);
    }

    /** Where the fetch around index starts (computeStartIndex). */
    public static int rangeStart(PollingThumbnailPrefetcher prefetcher, int index) {
        return computeStartIndex(prefetcher, index);
    }

    /** Where the fetch around index ends (computeEndIndex). */
    public static int rangeEnd(PollingThumbnailPrefetcher prefetcher, int index) {
        return computeEndIndex(prefetcher, index);
    }
}
