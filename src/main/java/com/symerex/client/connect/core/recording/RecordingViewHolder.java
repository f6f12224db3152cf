package com.symerex.client.connect.core.recording;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Accessors for the views that display one recording.
 */
public interface RecordingViewHolder {
    TextView getTitleView();

    RelativeLayout getContainerLayout();

    TextView getSubtitleView();

    ImageView getImageView();

    TextView getStatusView();

    TextView getDurationView();

    /** The card's view (its container), as the card binders set what it reads out (SeriesRecordingItemBinder). */
    default View getView() {
        return getContainerLayout();
    }
}
