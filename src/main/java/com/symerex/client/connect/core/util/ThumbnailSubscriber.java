/*
 * Completes a thumbnail Single from Fresco's bitmap subscriber callbacks. A bitmap becomes a
 * success, and a null bitmap or a pipeline failure becomes an error, so each delivered result ends
 * the Single one way or the other.
 */
package com.symerex.client.connect.core.util;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import app.binders.TaggedDispatcher;
import io.reactivex.rxjava3.core.SingleEmitter;

/**
 * Passes Fresco bitmap results to the SingleEmitter held in the dispatcher. A disposed callback
 * gets nothing.
 */
public final class ThumbnailSubscriber extends BaseBitmapDataSubscriber {
    public final TaggedDispatcher holder;

    public ThumbnailSubscriber(TaggedDispatcher dispatcher) {
        holder = dispatcher;
    }

    @Override public final void onNewResultImpl(Bitmap bitmap) {
        // The cast assumes the dispatcher's target is the SingleEmitter, as ThumbnailSource builds
        // it.
        SingleEmitter dispatch = (SingleEmitter) holder.target;

        if (dispatch.isDisposed()) {
            return;
        }

        if (bitmap != null) {
            dispatch.onSuccess(bitmap);
        } else {
            // A null bitmap is turned into an error so that the Single still terminates.
            dispatch.onError(new Throwable("Bitmap is null"));
        }
    }

    @Override public final void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        SingleEmitter dispatch = (SingleEmitter) holder.target;
        // The pipeline's own failure cause is passed on unchanged.
        Throwable cause = dataSource.getFailureCause();

        if (!dispatch.isDisposed()) {
            dispatch.onError(cause);
        }
    }
}
