/*
 * Answers one prefetch request named by its URL key: success or failure removes the key from
 * keyToTime and reports its position once, since a second callback finds nothing to remove.
 */
package app.thumbnails;

import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;

import java.util.Collections;

public final class ThumbnailSubscriber implements DataSubscriber<Void> {

    public String key;
    public ThumbnailPrefetcher prefetcher;

    @Override
    public void onNewResult(DataSource<Void> dataSource) {
        Integer time = (Integer) prefetcher.keyToTime.remove(key);
        if (time != null) {
            prefetcher.onThumbnailsReady(Collections.singletonList(time));
        }
    }

    @Override
    public void onFailure(DataSource<Void> dataSource) {
        String key = this.key;
        ThumbnailPrefetcher prefetcher = this.prefetcher;
        Integer time = (Integer) prefetcher.keyToTime.remove(key);
        if (time != null) {
            prefetcher.onThumbnailFailed(time, key);
        }
    }

    /**
     * A cancelled request leaves its URL in keyToTime, so the next submitRequests call issues it
     * again.
     */
    @Override
    public void onCancellation(DataSource<Void> dataSource) {
    }

    @Override
    public void onProgressUpdate(DataSource<Void> dataSource) {
    }
}
