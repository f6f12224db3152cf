/*
 * Drives a text placeholder around a Fresco image load. The placeholder is shown with two lines on
 * submit and hidden once the final image is set. On failure it stays visible and is given three or
 * two lines. An optional dimensions view, set by the caller after construction, shows the final
 * image size.
 */
package com.symerex.client.connect.core.util;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

public final class ImageTextListener extends BaseControllerListener {
    public final TextView placeholderView;
    public TextView dimensionsView;
    public final boolean useThreeLines;

    public ImageTextListener(TextView textView, boolean useThreeLines) {
        placeholderView = textView;
        this.useThreeLines = useThreeLines;
    }

    @Override public final void onFailure(String imageId, Throwable throwable) {
        super.onFailure(imageId,throwable);
        placeholderView.setLines(useThreeLines ? 3 : 2);
    }

    @Override
    public final void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        if (dimensionsView != null && imageInfo instanceof ImageInfo) {
            ImageInfo imageInfo2 = (ImageInfo) imageInfo;
            // Gives width and height as text, so a 640 by 360 image shows 640x360.
            String computed = imageInfo2.getWidth() + "x" + imageInfo2.getHeight();
            dimensionsView.setText(computed);
            dimensionsView.setVisibility(View.VISIBLE);
        }
        placeholderView.setVisibility(View.GONE);
    }

    @Override
    public final void onSubmit(String id, Object callerContext) {
        // Resetting on each submit stops a reused view from keeping three lines or a hidden state
        // from an earlier load.
        placeholderView.setLines(2);
        placeholderView.setVisibility(View.VISIBLE);
    }
}
