package app.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a content card that card binders fill, and the adapter position the card is bound
 * to. A card layout without one of the views returns null for it.
 */
public interface CardHolder {

    TextView getDetailView();

    ImageView getImageView();

    View getContainerLayout();

    TextView getDurationView();

    TextView getLabelView();

    View getOverlayView();

    TextView getStatusView();

    TextView getSubtitleView();

    /** The adapter position of the bound item, -1 before the card is bound. */
    int getBoundPosition();

    void setBoundPosition(int position);
}
