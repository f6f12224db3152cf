/*
 * Presents poster cards. Each bind fills the holder's cached position if needed, passes the item
 * to the poster binder, then sets accessibility text on the inner card view from the first and
 * third labels. Unbinding puts the position back to the -1 marker, so a recycled holder recomputes
 * it on its next bind. bindData carries the bind logic and is public, so it can be called directly
 * with typed arguments.
 */
package app.ui.cards2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;

import app.binders.CardBinder;
import app.ui.base.CardPresenterBase;
import app.ui.cards.CardViewHolder;
import com.symerex.client.connect.core.datasources.ContentData;
import ui.presenters.PosterBinder;

import java.util.List;

public final class PosterCardPresenter extends CardPresenterBase {
    /**
     * This class never assigns the binder, so it must be set before the first bind.
     */
    public PosterBinder binder;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new PosterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poster_card_view, viewGroup, false));
    }

    @Override
    public final void onUnbindViewHolder(RecyclerView.ViewHolder viewHolder) {
        ((PosterViewHolder) viewHolder).position = -1;
    }

    @Override
    public final int getLayoutId() {
        return R.integer.poster_card;
    }

    @Override
    public final void onBindViewHolder(Object obj, RecyclerView.ViewHolder viewHolder, Activity activity, CardBinder cardBinder) {
        bindData((ContentData) obj, (PosterViewHolder) viewHolder, activity, cardBinder);
    }

    public final void bindData(ContentData item, PosterViewHolder viewHolder, Activity activity, CardBinder cardBinder) {
        if (viewHolder.position == -1) {
            viewHolder.position = viewHolder.computePosition();
        }
        this.binder.bind(item, viewHolder, activity, cardBinder);
        List<String> labels = item.getLabels();
        // Labels 0 and 2 are joined with a space; for example, ["Title A", "x", "Drama"] gives
        // "Title A Drama". The description goes on the inner card view rather than itemView, and
        // an empty list leaves it untouched.
        if (!labels.isEmpty()) {
            viewHolder.card.setContentDescription(labels.get(0) + " " + labels.get(2));
        }
    }

    /**
     * Views are looked up once at construction; the badge is the action view, and the poster is
     * both the image and the focus target.
     */
    public static final class PosterViewHolder extends CardViewHolder {
        public final View imageContainer;
        public final ImageView poster;
        public final View badge;
        public final TextView titleView;
        public final TextView subtitleView;
        public final ProgressBar progressBar;
        public final View card;

        public PosterViewHolder(View view) {
            super(view);
            this.imageContainer = view.findViewById(R.id.image_container);
            this.poster = view.findViewById(R.id.poster);
            ImageView logo = view.findViewById(R.id.logo);
            this.badge = view.findViewById(R.id.badge);
            this.titleView = view.findViewById(R.id.title_view);
            this.subtitleView = view.findViewById(R.id.subtitle_view);
            this.progressBar = view.findViewById(R.id.progress);
            this.card = view.findViewById(R.id.card);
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
        public final View getFocusTarget() {
            return this.poster;
        }
    }
}
