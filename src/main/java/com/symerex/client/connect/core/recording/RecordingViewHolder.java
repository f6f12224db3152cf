package com.symerex.client.connect.core.recording;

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
}
