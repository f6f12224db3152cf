/*
 * Logs the outcome of a Fresco prefetch and passes the image URL to the matching success or
 * failure callback.
 */
package com.symerex.client.connect.core.util;

import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;

public final class PrefetchSubscriber extends BaseDataSubscriber<Void> {

    public final FrescoImage image;
    public final String imageUrl;
    public final FrescoImage.PrefetchCallback callback;

    /**
     * Each instance serves one prefetch, and its URL is used both for the log line and for the
     * callback.
     */
    public PrefetchSubscriber(FrescoImage image, String imageUrl, FrescoImage.PrefetchCallback callback) {
        this.image = image;
        this.imageUrl = imageUrl;
        this.callback = callback;
    }

    /**
     * A prefetch yields no data, so only the outcome is passed on.
     */
    @Override
    public final void onNewResultImpl(DataSource<Void> dataSource) {
        FrescoImage.log("Prefetching Image Success: " + imageUrl);
        callback.onPrefetchSuccess(imageUrl);
    }

    @Override
    public final void onFailureImpl(DataSource<Void> dataSource) {
        FrescoImage.log("Prefetching Image Failed: " + imageUrl);
        callback.onPrefetchFailed(imageUrl);
    }
}
