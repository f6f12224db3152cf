/*
 * Loads a thumbnail bitmap for an asset into an RxJava SingleEmitter. load builds the thumbnail
 * URL from the asset id, size and format. It then fetches the decoded image through Fresco's
 * pipeline and lets a ThumbnailSubscriber deliver the bitmap or the error to the emitter.
 */
package com.symerex.client.connect.core.util;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.util.StringUtils;
import app.binders.TaggedDispatcher;
import io.reactivex.rxjava3.core.SingleEmitter;
import reactive.ThumbnailLoader;

public final class ThumbnailSource implements ThumbnailLoader {

    public final int height, width;

    // Required elements
    public final Context context;
    public final String thumbnailId;

    // Optional elements
    public final String format;

    public ThumbnailSource(Context context, String assetId, String format, int width, int height) {
        this.context = context;
        this.thumbnailId = assetId;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void load(SingleEmitter dispatch) {
        // The emitter is wrapped in a TaggedDispatcher, through which the subscriber reaches it.
        TaggedDispatcher dispatcher = new TaggedDispatcher(dispatch, 19);

        // An empty asset id fails at once without any request, unless the emitter is already
        // disposed.
        if (StringUtils.isEmpty(thumbnailId)) {
            Throwable error = new Throwable("Callback is null or thumbnailId is empty");
            if (!dispatch.isDisposed()) {
                dispatch.onError(error);
            }
            return;
        }
        String format = this.format;
        // A null or empty format falls back to PNG.
        if (!StringUtils.isNotEmpty(format)) {
            format = "PNG";
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(AppManager.dependencyProvider.getThumbnailApi().getThumbnailURL(thumbnailId, width, height, true, format).toString())).setProgressiveRenderingEnabled(true).build();
        // CallerThreadExecutor runs the subscriber on whichever thread the pipeline delivers the
        // result.
        Fresco.getImagePipeline().fetchDecodedImage(request, this.context.getApplicationContext())
                .subscribe(new ThumbnailSubscriber(dispatcher), CallerThreadExecutor.getInstance());
    }
}
