package app.ui.base;

import androidx.recyclerview.widget.RecyclerView;

import cards.CardPresenter;

/**
 * Base of the app.ui.cards2 card presenters (ChannelCardPresenter, BaseCardPresenter and the other
 * cards2 presenters): a cards.CardPresenter whose view type is the id of the card's integer
 * resource (getLayoutId). The cards do nothing on attach and detach and cannot be selected.
 */
public abstract class CardPresenterBase implements CardPresenter {

    /** The id of the card's integer resource (e.g. R.integer.channel_card); it is the view type. */
    public abstract int getLayoutId();

    @Override
    public int getViewType() {
        return getLayoutId();
    }

    @Override
    public void onViewAttached(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onViewDetached(RecyclerView.ViewHolder holder) {
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
