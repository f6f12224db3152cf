/*
 * Presents program cards. View creation inflates the program layout and fills the holder's
 * thumbnail, title and subtitle fields by id. Each bind sets a spoken description from the item's
 * labels and then hands the holder to the shared binder. The thumbnail serves as both image and
 * focus target.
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

import java.util.List;

public final class ProgramCardPresenter extends CardPresenterBase {
    /**
     * This class never assigns the binder, so it must be set before the first bind.
     */
    public DefaultBinder binder;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        ProgramViewHolder programViewHolder = new ProgramViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.program_card_view, viewGroup, false));
        programViewHolder.thumbnail = programViewHolder.itemView.findViewById(R.id.thumbnail);
        programViewHolder.titleView = programViewHolder.itemView.findViewById(R.id.title_view);
        programViewHolder.subtitleView = programViewHolder.itemView.findViewById(R.id.subtitle_view);
        ImageView logo = programViewHolder.itemView.findViewById(R.id.logo);
        return programViewHolder;
    }

    @Override
    public final int getLayoutId() {
        // This is the same id the live card presenter returns, although the layouts differ.
        return R.integer.video_card;
    }

    @Override
    public final void onBindViewHolder(Object obj, RecyclerView.ViewHolder viewHolder, Activity activity, CardBinder cardBinder) {
        ContentData contentData = (ContentData) obj;
        ProgramViewHolder programViewHolder = (ProgramViewHolder) viewHolder;
        List<String> labels = contentData.getLabels();
        // Labels 0 and 2 are joined on itemView; for example, ["Show", "x", "8 PM"] gives "Show 8
        // PM". An empty list sets nothing.
        if (!labels.isEmpty()) {
            programViewHolder.itemView.setContentDescription(labels.get(0) + " " + labels.get(2));
        }
        this.binder.bind(contentData, programViewHolder, activity, cardBinder);
    }

    /**
     * Fields start null and are filled only by onCreateViewHolder.
     */
    public static final class ProgramViewHolder extends CardViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView thumbnail;

        public ProgramViewHolder(View view) {
            super(view);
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
            return this.thumbnail;
        }

        @Override
        public final View getFocusTarget() {
            return this.thumbnail;
        }
    }
}
