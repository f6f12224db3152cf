/*
 * Turns a range of seek times or indices into thumbnail URLs and prefetches them through the
 * Fresco image pipeline. Each URL stays in keyToTime with its thumbnail position until a
 * ThumbnailSubscriber removes it on success or failure and reports to the subclass hook
 * onThumbnailsReady or onThumbnailFailed.
 */
package app.thumbnails;

import android.net.Uri;
import android.util.Log;

import com.symerex.client.util.TimeUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.symerex.client.connect.core.CoreHandler;
import com.symerex.client.util.StringUtils;
import com.symerex.visualseek.MobiVisualSeek;
import com.symerex.visualseek.MobiVisualSeekProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;

public abstract class ThumbnailPrefetcher extends ThumbnailProviderBase {

    public final List<Integer> readyTimes;

    /**
     * Maps each outstanding thumbnail URL to its position; an empty map means no request is
     * waiting for an answer.
     */
    public final ConcurrentHashMap keyToTime;

    public ThumbnailPrefetcher(MobiVisualSeek mobiVisualSeek, int prefetchMode, ConcurrentHashMap<String, DataSource<Void>> pendingRequestMap) {
        super(mobiVisualSeek, prefetchMode, pendingRequestMap);
        this.keyToTime = new ConcurrentHashMap<>();
        this.readyTimes = Collections.synchronizedList(new ArrayList<>());
    }

    public final boolean isValidIndex(int index) {
        // Returns false for a null or empty list and for any index outside 0 to size minus 1.
        return thumbnails != null && !thumbnails.isEmpty() && index >= 0 && index < thumbnails.size();
    }

    public abstract void onThumbnailFailed(int time, String url);

    public abstract void onThumbnailsReady(List<Integer> times);

    public final void submitRequests(int offset, int maxTime, int thumbInterval) {
        if (offset < 0) {
            offset = 0;
        }
        if (seek == null || thumbnails == null || thumbnails.isEmpty()) {
            Log.d("f", "mThumbnailObjects is empty. do not make any request on submitRequest");
            return;
        }
        // For non-VOD streams, offset and maxTime are list indices, and maxTime is cut to the last
        // index; for example, 20 with 8 thumbnails becomes 7.
        if (!seek.streamType.equalsIgnoreCase("vod") && thumbInterval > 0) {
            maxTime = Math.max(Math.min(maxTime, thumbnails.size() - 1), 0);
        }
        if (thumbInterval > 0) {
            int time = offset;
            while (time <= maxTime) {
                if (seek == null) {
                    Log.d("f", "mMobiVisualSeek is null ");
                } else {
                    int i = time;
                    MobiVisualSeek sync;
                    ThumbnailEntry entry;
                    if (seek.streamType.equalsIgnoreCase("vod")) {
                        // VOD times are seconds that get turned into indices: with an interval of
                        // 10, an offset of 30, a maxTime of 60 and a step of 10, the loop visits
                        // indices 3, 4, 5 and 6.
                        i = time / thumbnailInterval;
                    }
                    sync = seek;
                    // The check and the read hold the seek's monitor together, so other code that
                    // locks the seek cannot change the list between them.
                    synchronized (sync) {
                        if (!isValidIndex(i)) {
                            Log.d("f", "index is invalid. index : " + time);
                            time += thumbInterval;
                            continue;
                        } else {
                            entry = thumbnails.get(i);
                        }
                    }
                    if (entry != null) {
                        int position = entry.position;
                        boolean live = "live".equals(seek.streamType);
                        Pair pair = seek.urlTemplates;
                        String template;
                        // Only live recordings with a non-empty second template choose a template
                        // by age; every other stream uses the first template, and a seek with no
                        // templates skips the entry.
                        if (live && MobiVisualSeekProvider.VS_MEDIA_TYPE.RECORDING == seek.mediaType && pair != null
                                && StringUtils.isNotEmpty((CharSequence) pair.getSecond())) {
                            // recordings: positions newer than the live window use the other URL template
                            template = (String) (position > TimeUtils.currentTimeMillis() / 1000L - seek.liveWindow ? pair.getSecond() : pair.getFirst());
                        } else if (pair != null) {
                            template = (String) pair.getFirst();
                        } else {
                            time += thumbInterval;
                            continue;
                        }
                        String url = template.replace("{FILENAME}", entry.fileName);
                        // The URL is the key the subscriber later removes; when the seek's
                        // thumbnailUrls map exists, the same position is also cached there with
                        // this URL.
                        keyToTime.put(url, entry.position);
                        ConcurrentHashMap<Integer, String> cache = seek.thumbnailUrls;
                        if (cache != null) {
                            cache.put(entry.position, url);
                        }
                    }
                }
                time += thumbInterval;
            }
        } else {
            Log.w("f", "interval is in minus, no thumbnail request submitted");
        }

        // Every URL still in keyToTime is requested, including ones left over from earlier calls,
        // and this runs even when the loop above added nothing.
        for (Map.Entry<String, Integer> entry : ((Set<Map.Entry>) keyToTime.entrySet())) {
            String url = entry.getKey();
            DataSource<Void> dataSource;
            if (prefetchMode == 0) {
                // Mode 0 fetches into the bitmap cache at high priority and allows a full network
                // fetch; mode 1 only fills the disk cache.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setRequestPriority(Priority.HIGH)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();
                dataSource = Fresco.getImagePipeline().prefetchToBitmapCache(request, null);
            } else if (prefetchMode == 1) {
                dataSource = Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null);
            } else {
                // Any other mode throws, but only when at least one URL is outstanding.
                throw new IllegalArgumentException(CoreHandler.appendInt(prefetchMode, "ImagePrefetchRequestHandler can't use provided prefetch mechanism: "));
            }
            ThumbnailSubscriber subscriber = new ThumbnailSubscriber();
            subscriber.key = url;
            subscriber.prefetcher = this;
            // CallerThreadExecutor runs the subscriber on whichever thread delivers the result, so
            // the hooks must not assume the main thread.
            dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
            if (pendingRequests != null) {
                // A later request for the same URL replaces the earlier data source here.
                pendingRequests.put(url, dataSource);
            }
        }
    }
}
