/*
 * Presents live video cards. View creation inflates the live layout and fills the holder's view
 * fields by id. Each bind sets a spoken description from the item's labels and then hands binding
 * to a live decorator. The holder maps the thumbnail to the image and focus target, and the time
 * view to the secondary subtitle.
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
import ui.presenters.LiveDecorator;

import java.util.List;

public final class LiveCardPresenter extends CardPresenterBase {
    public final LiveDecorator decorator = new LiveDecorator();

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        LiveViewHolder liveViewHolder = new LiveViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_video_card_view, viewGroup, false));
        liveViewHolder.thumbnail = liveViewHolder.itemView.findViewById(R.id.thumbnail);
        liveViewHolder.titleView = liveViewHolder.itemView.findViewById(R.id.title_view);
        liveViewHolder.timeView = liveViewHolder.itemView.findViewById(R.id.time_view);
        ImageView logo = liveViewHolder.itemView.findViewById(R.id.logo);
        liveViewHolder.indicator = liveViewHolder.itemView.findViewById(R.id.indicator);
        return liveViewHolder;
    }

    @Override
    public final int getLayoutId() {
        // This shares its id with the program card presenter, although the two inflate different
        // layouts.
        return R.integer.video_card;
    }

    @Override
    public final void onBindViewHolder(Object obj, RecyclerView.ViewHolder viewHolder, Activity activity, CardBinder cardBinder) {
        ContentData contentData = (ContentData) obj;
        LiveViewHolder liveViewHolder = (LiveViewHolder) viewHolder;
        List<String> labels = contentData.getLabels();
        // A non-empty label list is read at indexes 0 to 3 and joined with spaces; for example,
        // ["News", "Ch 4", "9:00", "Live"] gives "News Ch 4 9:00 Live". An empty list leaves the
        // description untouched.
        if (!labels.isEmpty()) {
            liveViewHolder.itemView.setContentDescription(labels.get(0) + " " + labels.get(1) + " " + labels.get(2) + " " + labels.get(3));
        }
        this.decorator.bind(contentData, liveViewHolder, activity, cardBinder);
    }

    /**
     * Fields start null and are assigned in onCreateViewHolder; the indicator is stored but has no
     * getter here.
     */
    public static final class LiveViewHolder extends CardViewHolder {
        public TextView titleView;
        public TextView timeView;
        public View indicator;
        public ImageView thumbnail;

        public LiveViewHolder(View view) {
            super(view);
        }

        @Override
        public final TextView getTitle() {
            return this.titleView;
        }

        @Override
        public final ImageView getImage() {
            return this.thumbnail;
        }

        @Override
        public final TextView getSecondarySubtitle() {
            return this.timeView;
        }

        @Override
        public final View getFocusTarget() {
            return this.thumbnail;
        }
    }
}
