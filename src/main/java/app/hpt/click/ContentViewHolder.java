package app.hpt.click;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

/**
 * The card of one item of a {@link ContentPresenter} row: its container (the whole card), its
 * content view (the item's title) and its subtitle view, which also carry the card's spoken
 * descriptions (app.playback5.ChannelItemPresenter, its only subclass's user).
 */
public class ContentViewHolder extends Presenter.ViewHolder {
    private final TextView contentView;
    private final TextView subtitleView;

    public ContentViewHolder(LinearLayout container) {
        super(container);
        contentView = new TextView(container.getContext());
        subtitleView = new TextView(container.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        container.addView(contentView);
        container.addView(subtitleView);
    }

    public View getContainerView() {
        return view;
    }

    public TextView getContentView() {
        return contentView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }
}
