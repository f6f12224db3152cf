/*
 * Presents channel cards. View creation inflates the channel layout and fills the holder's mutable
 * view fields by id. Each bind attaches a click listener for the item and then hands the holder to
 * the shared binder. The holder exposes the image container as focus target and the poster as
 * action view and image.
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
import app.filter.ClickActionListener;
import app.ui.base.CardPresenterBase;
import app.ui.cards.CardViewHolder;
import com.symerex.client.connect.core.datasources.ContentData;
import ui.presenters.DefaultBinder;

public final class ChannelCardPresenter extends CardPresenterBase {
    /**
     * This class never assigns the binder, so it must be set before the first bind, which calls it
     * unconditionally.
     */
    public DefaultBinder binder;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        ChannelViewHolder channelViewHolder = new ChannelViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_card_view, viewGroup, false));
        channelViewHolder.container = channelViewHolder.itemView.findViewById(R.id.image_container);
        // The holder's progress container is the view with the badge id.
        channelViewHolder.progressContainer = channelViewHolder.itemView.findViewById(R.id.badge);
        channelViewHolder.poster = channelViewHolder.itemView.findViewById(R.id.poster);
        ImageView logo = channelViewHolder.itemView.findViewById(R.id.logo);
        channelViewHolder.titleView = channelViewHolder.itemView.findViewById(R.id.title_view);
        channelViewHolder.subtitleView = channelViewHolder.itemView.findViewById(R.id.subtitle_view);
        return channelViewHolder;
    }

    @Override
    public final int getLayoutId() {
        return R.integer.channel_card;
    }

    @Override
    public final void onBindViewHolder(Object obj, RecyclerView.ViewHolder viewHolder, Activity activity, CardBinder cardBinder) {
        ContentData contentData = (ContentData) obj;
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) viewHolder;
        // A new listener is set on every bind and replaces the one from the holder's previous
        // item, so a recycled card acts on its current content.
        channelViewHolder.itemView.setOnClickListener(new ClickActionListener(this, contentData));
        this.binder.bind(contentData, channelViewHolder, activity, cardBinder);
    }

    /**
     * Its view fields are filled by onCreateViewHolder, not by the constructor, so a holder built
     * elsewhere keeps them null until they are assigned.
     */
    public static final class ChannelViewHolder extends CardViewHolder {
        public View container;
        public View progressContainer;
        public ImageView poster;
        public TextView titleView;
        public TextView subtitleView;

        public ChannelViewHolder(View view) {
            super(view);
        }

        @Override
        public final View getActionView() {
            return this.poster;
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
            return this.container;
        }
    }
}
