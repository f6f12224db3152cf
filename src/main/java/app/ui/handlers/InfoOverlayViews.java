package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of the phone info overlay dialog that InfoOverlayManager looks up and ContentBinder
 * fills for one item.
 */
public final class InfoOverlayViews {
    public View rootView;
    public LinearLayout contentLayout;
    public TextView titleText;
    public TextView channelText;
    public TextView dateText;
    public TextView descriptionText;
    public TextView durationText;
    public LinearLayout badgeLayout;
    public TextView castText;
    public TextView genreText;
    public ImageView posterImage;
}
