package app.ui.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.holders.CardHolder;

import com.symerex.client.connect.core.presenters.BadgeView;

public class CardViewHolder extends RecyclerView.ViewHolder implements CardHolder {

    public final View itemView;
    public final TextView titleView;
    public final BadgeView badgeView;
    public View actionView;
    public int position;

    public CardViewHolder(View view) {
        super(view);
        // -1 means not bound yet; getBoundPosition returns it until setBoundPosition is called.
        this.position = -1;
        this.itemView = view;

        // findViewById returns null when the layout lacks a view, which is why bind null-checks
        // the title and action views.
        TextView titleView = (TextView) view.findViewById(2131428293);
        this.titleView = titleView;
        this.actionView = view.findViewById(2131428292);
        this.badgeView = (BadgeView) view.findViewById(2131427475);
    }

    @Override
    public TextView getDetailView() {
        // Views this card layout does not have return null; subclasses override these, and callers
        // must handle null.
        return null;
    }

    @Override
    public final int getBoundPosition() {
        return this.position;
    }

    @Override
    public ImageView getImageView() {
        return null;
    }

    @Override
    public View getContainerLayout() {
        return null;
    }

    @Override
    public TextView getDurationView() {
        return null;
    }

    @Override
    public TextView getLabelView() {
        return null;
    }

    @Override
    public View getOverlayView() {
        return null;
    }

    @Override
    public TextView getStatusView() {
        return null;
    }

    @Override
    public TextView getSubtitleView() {
        return null;
    }

    @Override
    public final void setBoundPosition(int position) {
        this.position = position;
    }

    public View getActionView() {
        return this.actionView;
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    /** The card's title view (getTitleView); the app.ui.cards2 holders name their own. */
    public TextView getTitle() {
        return getTitleView();
    }

    /** The card's subtitle view (getSubtitleView); the app.ui.cards2 holders name their own. */
    public TextView getSubtitle() {
        return getSubtitleView();
    }

    /** The card's image view (getImageView); the app.ui.cards2 holders name their own. */
    public ImageView getImage() {
        return getImageView();
    }

    /** The view that takes focus for the card: the whole card unless a holder names a part of it. */
    public View getFocusTarget() {
        return this.itemView;
    }
}
