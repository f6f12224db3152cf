package app.tv.filter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of the TV info overlay (layout content_info_overlay) that InfoOverlayFragment looks up
 * and ContentBinder fills for one item.
 */
public final class InfoViewHolder {
    public View rootView;
    public TextView title;
    public TextView episodeNumber;
    public TextView seasonEpisodeTitle;
    public TextView contentDetails;
    public TextView additionalContentDetails;
    public LinearLayout favoriteLayout;
    public TextView favoriteStatus;
    public TextView contentDuration;
    public ImageView favoriteIcon;
}
