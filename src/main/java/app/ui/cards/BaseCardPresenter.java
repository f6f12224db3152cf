/*
 * Base for presenters that bind a typed CardModel to a typed CardViewHolder in a RecyclerView. The
 * adapter-facing methods cast the generic holder and item and forward them. Attach and detach go
 * to overridable no-op hooks, and bindItem hands the model, the holder and an ItemInfoBuilder to
 * the subclass's render. bind is a shared helper that sets the title and action views from the
 * model, showing the action only where isActionVisible is overridden to return true.
 */
package app.ui.cards;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binders.CardBinder;
import app.disk.LocalizedStrings;
import app.hpt.click.AdTileClickListener;
import app.info.ItemInfo;
import app.model.CardModel;
import app.presenters.CardPresenter;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.util.StringUtils;

public abstract class BaseCardPresenter<M extends CardModel, T extends CardViewHolder> implements CardPresenter {

    @Override
    public void onViewAttached(RecyclerView.ViewHolder holder) {
        // Throws ClassCastException if the holder is not a CardViewHolder; the cast to T is
        // unchecked.
        CardViewHolder cardHolder = (CardViewHolder) holder;
        onViewAttached((T) cardHolder);
    }

    @Override
    public void onViewDetached(RecyclerView.ViewHolder holder) {
        CardViewHolder cardHolder = (CardViewHolder) holder;
        onViewDetached((T) cardHolder);
    }

    @Override
    public boolean isSelectable() {
        // Cards are not selectable unless a subclass overrides this.
        return false;
    }

    public abstract void render(M content, T viewHolder, Activity container, ItemInfoBuilder info);

    public boolean isActionVisible(Context appContext, M bindable) {
        // With this default of false, bind hides the action view for every card of this presenter.
        return false;
    }

    public final void bind(final M bindable, final T viewHolder, final Activity container) {
        TextView titleView = viewHolder.getTitleView();
        LocalizedStrings strings = AppManager.dependencies.getLocalizedStrings();

        // Both views are optional; a holder that returns null for either one leaves that view
        // untouched.
        if (titleView != null) {
            if (StringUtils.hasText(bindable.title)) {
                String title = bindable.title;
                titleView.setText(title);
                // When the title has text, its visibility follows titleVisible, and the
                // accessibility description appends a resolved string to the title.
                int visibility = bindable.titleVisible ? View.VISIBLE : View.GONE;
                titleView.setVisibility(visibility);
                titleView.setContentDescription(title + " " + strings.resolveString(2132017214));
            } else {
                // INVISIBLE, unlike GONE, keeps the title's space in the layout when the model has
                // no title.
                titleView.setVisibility(View.INVISIBLE);
            }
        }

        View actionView = viewHolder.getActionView();
        if (actionView != null) {
            boolean visible = isActionVisible(container.getApplicationContext(), bindable);
            if (visible) {
                // Once isActionVisible allows the action, the model's actionVisible still chooses
                // between shown and GONE. The click listener receives this presenter, the model,
                // the holder and the activity.
                int visibility = !bindable.actionVisible ? View.GONE : View.VISIBLE;
                actionView.setVisibility(visibility);
                actionView.setContentDescription(strings.resolveString(2132018889) + " " + bindable.title);
                actionView.setOnClickListener(new AdTileClickListener(this, bindable, viewHolder, container));
            } else {
                actionView.setVisibility(View.GONE);
            }
        }
    }

    // Binder that fills item info from the card model and its adapter position
    public static final class ItemInfoBuilder extends CardBinder {

        public final CardModel item;
        public final int position;

        public ItemInfoBuilder(CardModel cardModel, int i, CardBinder binder) {
            super(binder);
            this.item = cardModel;
            this.position = i;
        }

        @Override
        public final CardModel createHolder() {
            return this.item;
        }

        @Override
        public final ItemInfo transform(ItemInfo itemInfo) {
            String title;
            CardModel cardModel = this.item;
            // The title falls back to the subtitle when it has no text, so the info can carry the
            // subtitle in both fields.
            if (StringUtils.hasText(cardModel.title)) {
                title = cardModel.title;
            } else {
                title = cardModel.subtitle;
            }
            itemInfo.title = title;
            itemInfo.subtitle = cardModel.subtitle;
            itemInfo.imageUrl = cardModel.imageUrl;
            itemInfo.position = this.position;
            itemInfo.badge = cardModel.badge;
            // Fills in and returns the same ItemInfo it was given rather than a new one.
            return itemInfo;
        }
    }

    @Override
    public final void bindItem(Object item, RecyclerView.ViewHolder holder, Activity container, CardBinder binder) {
        CardModel cardModel = (CardModel) item;
        CardViewHolder cardHolder = (CardViewHolder) holder;
        // The builder's position is whatever the holder's T() returns at bind time.
        render((M) cardModel, (T) cardHolder, container, new ItemInfoBuilder(cardModel, cardHolder.T(), binder));
    }

    /**
     * Empty hooks, reached through the RecyclerView-typed overloads above.
     */
    public void onViewDetached(T t) {
    }

    public void onViewAttached(T t) {
    }
}
