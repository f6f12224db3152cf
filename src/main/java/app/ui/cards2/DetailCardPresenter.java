/*
 * Presents poster detail cards. It inflates the detail layout into a holder that looks up its
 * views once in its constructor, and each bind hands the item and holder to the shared binder. The
 * holder maps the badge to the action view, the poster to the image and focus target, and the time
 * view to the secondary subtitle; the binder reaches these views through those getters.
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
import app.ui.cards.CardViewHolder;
import com.symerex.client.connect.core.datasources.ContentData;
import ui.presenters.DefaultBinder;

public final class DetailCardPresenter extends CardPresenterBase {
    /**
     * This class never assigns the binder, so it must be set before the first bind.
     */
    public DefaultBinder binder;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new DetailViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poster_detail_card_view, viewGroup, false));
    }

    @Override
    public final int getLayoutId() {
        return R.integer.poster_detail_card;
    }

    @Override
    public final void onBindViewHolder(Object obj, RecyclerView.ViewHolder viewHolder, Activity activity, CardBinder cardBinder) {
        ContentData contentData = (ContentData) obj;
        DetailViewHolder detailViewHolder = (DetailViewHolder) viewHolder;
        // All field filling is left to the binder; this presenter sets no accessibility text or
        // click listener of its own.
        this.binder.bind(contentData, detailViewHolder, activity, cardBinder);
    }

    /**
     * Views are resolved once at construction and kept final, so each bind reuses them without
     * repeated lookups.
     */
    public static final class DetailViewHolder extends CardViewHolder {
        public final View container;
        public final ImageView poster;
        public final View badge;
        public final TextView titleView;
        public final TextView timeView;
        public final TextView subtitleView;

        public DetailViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.image_container);
            this.poster = view.findViewById(R.id.poster);
            ImageView logo = view.findViewById(R.id.logo);
            this.badge = view.findViewById(R.id.badge);
            this.titleView = view.findViewById(R.id.title_view);
            this.timeView = view.findViewById(R.id.time_view);
            this.subtitleView = view.findViewById(R.id.subtitle_view);
        }

        @Override
        public final View getActionView() {
            return this.badge;
        }

        @Override
        public final TextView getSubtitle() {
            return this.subtitleView;
        }

        @Override
        public final TextView getTitle() {
            return this.titleView;
        }

        @Override
        public final ImageView getImage() {
            return this.poster;
        }

        @Override
        public final TextView getSecondarySubtitle() {
            return this.timeView;
        }

        @Override
        public final View getFocusTarget() {
            return this.poster;
        }
    }
}
