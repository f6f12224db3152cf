/*
 * Keeps what the prefetchers need: the seek, its thumbnail list and interval, the prefetch mode
 * and the shared map of pending requests.
 */
package app.thumbnails;

import com.facebook.datasource.DataSource;
import com.symerex.visualseek.MobiVisualSeek;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ThumbnailProviderBase {

    public final MobiVisualSeek seek;

    public final List<ThumbnailEntry> thumbnails;
    public final int thumbnailInterval;
    public final int prefetchMode;
    public final ConcurrentHashMap<String, DataSource<Void>> pendingRequests;

    public ThumbnailProviderBase(MobiVisualSeek vs, int prefetchMode, ConcurrentHashMap<String, DataSource<Void>> pendingRequests) {
        seek = vs;
        this.prefetchMode = prefetchMode;
        // The interval is read once here, while thumbnails is the same list object the seek held,
        // so later changes to that list show through.
        thumbnailInterval = vs.interval;
        thumbnails = vs.thumbnails;
        this.pendingRequests = pendingRequests;
    }
}
