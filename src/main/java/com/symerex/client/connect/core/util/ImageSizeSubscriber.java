/*
 * Reports the byte size of an encoded image fetched by Fresco to an AdImagePrefetcher. Only a
 * finished result with a buffer reaches onImageSizeReceived. A failure, a cancellation, an
 * unfinished or empty result, or an exception each report onImageSizeFailed.
 */
package com.symerex.client.connect.core.util;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import app.di2.AdImagePrefetcher;

public final class ImageSizeSubscriber implements DataSubscriber<CloseableReference<PooledByteBuffer>> {

    public final AdImagePrefetcher callback;

    public ImageSizeSubscriber(AdImagePrefetcher callback) {
        this.callback = callback;
    }

    /**
     * Progress is ignored; only end states are reported.
     */
    @Override
    public final void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {

    }

    @Override
    public final void onFailure(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        callback.onImageSizeFailed();
    }

    @Override
    public final void onNewResult(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        // A result that is not yet final is treated as a failure rather than waited for.
        if (dataSource.isFinished()) {
            CloseableReference<PooledByteBuffer> closeableReference = dataSource.getResult();
            try {
                if (closeableReference != null && closeableReference.get() != null) {
                    callback.onImageSizeReceived(closeableReference.get().size());
                } else {
                    callback.onImageSizeFailed();
                }
            } catch (Exception e) {
                callback.onImageSizeFailed();
            } finally {
                // The buffer reference is closed on every path, including after an exception, so
                // the pooled memory is returned; closeSafely accepts null.
                CloseableReference.closeSafely(closeableReference);
            }
        } else {
            callback.onImageSizeFailed();
        }
    }

    @Override
    public final void onCancellation(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        callback.onImageSizeFailed();
    }
}
