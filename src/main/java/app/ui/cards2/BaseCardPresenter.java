/*
 * Presents text cards. It inflates the text card layout into a holder whose poster image serves as
 * both action view and image. Each bind sets accessibility text from the first label, fills the
 * cached position once, delegates field binding to a text binder, and tags the card view with the
 * content id. The class and its view-holder creation are not final, so a subclass can supply
 * another layout.
 */
package app.ui.cards2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;

import app.binders.CardBinder;
import app.ui.base.CardPresenterBase;
import com.symerex.client.connect.core.datasources.ContentData;
import ui.presenters.TextCardBinder;

import java.util.List;

public class BaseCardPresenter extends CardPresenterBase {
    public final TextCardBinder binder = new TextCardBinder();

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        return new CardViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.text_card_view, viewGroup, false));
    }

    @Override
    public final int getLayoutId() {
        // This returns an integer resource id, not the layout resource inflated above.
        return R.integer.text_card;
    }

    @Override
    public final void onBindViewHolder(Object obj, RecyclerView.ViewHolder viewHolder, Activity activity, CardBinder cardBinder) {
        ContentData contentData = (ContentData) obj;
        CardViewHolder cardViewHolder = (CardViewHolder) viewHolder;
        List<String> labels = contentData.getLabels();
        View view = cardViewHolder.itemView;
        if (!labels.isEmpty()) {
            view.setContentDescription(labels.get(0));
        }
        // -1 marks a position that has not been computed yet, so computePosition runs only on the
        // first bind after the marker is set.
        if (cardViewHolder.position == -1) {
            cardViewHolder.position = cardViewHolder.computePosition();
        }
        this.binder.bind(contentData, cardViewHolder, activity, cardBinder);
        // The tag is set after binding, so the card view carries the content id of the item just
        // bound.
        view.setTag(contentData.contentId);
    }

    public static final class CardViewHolder extends app.ui.cards.CardViewHolder {
        public final ImageView thumbnail;
        public final TextView titleView;

        public CardViewHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.poster);
            this.titleView = view.findViewById(R.id.title_view);
        }

        @Override
        public final View getActionView() {
            return this.thumbnail;
        }

        @Override
        public final TextView getTitle() {
            return this.titleView;
        }

        @Override
        public final ImageView getImage() {
            return this.thumbnail;
        }
    }
}
