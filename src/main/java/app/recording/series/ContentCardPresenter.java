/*
 * Presents each episode or recording card of a leanback row. createRowViewHolder inflates the card
 * layout and caches its child views in a CardViewHolder. onBindRowViewHolder then gives the card a
 * click listener, accessibility and a height that depends on whether the content is a movie.
 * onRowViewSelected restyles the title, subtitle and action button as selection moves on and off
 * the card. The host and provider given to the constructor are stored in public final fields; no
 * method here reads them.
 */
package app.recording.series;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.RowPresenter;

import app.recordings.tabs.RecordingItemAccessibility;
import app.tv.filter.ContentItem;
import app.tv.filter.ContentRowItem;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingViewHolder;
import com.symerex.client.connect.mobile.ClickAction;
import com.symerex.client.connect.tv.BrowseController;

public final class ContentCardPresenter extends RowPresenter {
    public final BrowseController host;
    /** Where a click on another episode goes (core.epg.ClickHandler); none unless set. */
    public EpisodeClickListener itemClickListener;

    public interface EpisodeClickListener {
        void onItemClicked(BrowseController host, com.symerex.client.rest.data.MediaData poster, ContentData item);
    }
    public final RecordingProvider provider;

    public ContentCardPresenter(BrowseController host, RecordingProvider provider) {
        this.host = host;
        this.provider = provider;
    }

    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // Passing false makes inflate return the card view itself rather than the parent; the
        // parent only supplies layout params.
        View rootView = inflater.inflate(R.layout.card_program_episode, parent, false);
        
        int cardWidth = (int) rootView.getResources().getDimension(R.dimen.card_width);
        rootView.setPadding(cardWidth, 0, cardWidth, 0);
        
        CardViewHolder holder = new CardViewHolder(rootView);
        // Each id must exist in card_program_episode, because a missing one leaves the field null
        // and onRowViewSelected later calls setTextColor, setTextSize or setVisibility on it.
        holder.titleView = (TextView) rootView.findViewById(R.id.program_info_1_txt);
        holder.subtitleView = (TextView) rootView.findViewById(R.id.program_info_2_txt);
        holder.actionButton = (Button) rootView.findViewById(R.id.show_action_btn);
        holder.rootLayout = (RelativeLayout) rootView.findViewById(R.id.channels_electronic_layout_btn_frame);
        holder.posterView = (ImageView) rootView.findViewById(R.id.electronic_tv_program_item_cover_image);
        holder.infoView = (TextView) rootView.findViewById(R.id.program_info_txt);
        holder.statusView = (TextView) rootView.findViewById(R.id.status_text_view);
        
        return holder;
    }

    @Override
    public final void onBindRowViewHolder(RowPresenter.ViewHolder baseHolder, Object item) {
        super.onBindRowViewHolder(baseHolder, item);
        CardViewHolder holder = (CardViewHolder) baseHolder;
        
        ContentData data;
        // The item must be a ContentRowItem or a ContentItem. Any other type fails the cast in the
        // else branch, and a null item also takes that branch and throws on .content.
        if (item instanceof ContentRowItem) {
            data = ((ContentRowItem) item).content;
        } else {
            data = ((ContentItem) item).content;
        }
        
        // A new ClickAction and ContentClickListener are built on every bind, so a recycled
        // holder's click always carries the data bound most recently.
        ClickAction clickAction = new ClickAction(this, 25);
        com.symerex.client.connect.core.epg.ContentClickListener clickListener = new com.symerex.client.connect.core.epg.ContentClickListener(this, data, clickAction, 3);
        
        holder.view.setOnClickListener(clickListener);
        
        new RecordingItemAccessibility(2).bind(holder, data);
        
        Resources resources = holder.view.getResources();
        int height;
        // isMovie is reached only when metadata is non-null. For example, null metadata gives
        // card_height_recording, a movie gives card_height_movie_top_picks, and other content
        // gives card_height_recording.
        if (data.metadata == null || !data.isMovie()) {
            height = (int) resources.getDimension(R.dimen.card_height_recording);
        } else {
            height = (int) resources.getDimension(R.dimen.card_height_movie_top_picks);
        }
        
        // The frame fills the card's width and only its height depends on the content type.
        holder.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    @Override
    public final void onRowViewSelected(RowPresenter.ViewHolder baseHolder, boolean selected) {
        super.onRowViewSelected(baseHolder, selected);
        CardViewHolder holder = (CardViewHolder) baseHolder;
        
        Context context = holder.view.getContext();
        Resources resources = context.getResources();
        
        int textColor;
        if (selected) {
            textColor = androidx.core.content.ContextCompat.getColor(context, R.color.featured_content_button_text_color);
        } else {
            // Unselected titles use this fixed color int instead of a color resource.
            textColor = -7829368;
        }
        
        holder.titleView.setTextColor(textColor);
        
        // getDimension returns pixels, so COMPLEX_UNIT_PX is needed; the default sp unit would
        // scale the size a second time.
        float titleSize = resources.getDimension(selected ? R.dimen.big_text_size : R.dimen.small_text_size);
        holder.titleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, titleSize);
        
        float subtitleSize = resources.getDimension(selected ? R.dimen.medium_text_size : R.dimen.regular_text_size);
        holder.subtitleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, subtitleSize);
        
        // INVISIBLE rather than GONE keeps the button's space, so the card's layout does not shift
        // when selection changes.
        int buttonVisibility = selected ? View.VISIBLE : View.INVISIBLE;
        holder.actionButton.setVisibility(buttonVisibility);
        
        if (selected) {
            holder.view.requestFocus();
            holder.view.sendAccessibilityEvent(8);
        }
    }

    /**
     * Its fields are null until createRowViewHolder fills them, and the getters below only hand
     * out those cached views.
     */
    public static final class CardViewHolder extends RowPresenter.ViewHolder implements RecordingViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public Button actionButton;
        public RelativeLayout rootLayout;
        public ImageView posterView;
        public TextView infoView;
        public TextView statusView;

        public CardViewHolder(View view) {
            super(view);
        }

        @Override
        public final TextView getTitleView() {
            return titleView;
        }

        @Override
        public final RelativeLayout getContainerLayout() {
            return rootLayout;
        }

        @Override
        public final TextView getSubtitleView() {
            return subtitleView;
        }

        @Override
        public final ImageView getImageView() {
            return posterView;
        }

        @Override
        public final TextView getStatusView() {
            return statusView;
        }

        /**
         * The duration role is served by the program_info_txt view.
         */
        @Override
        public final TextView getDurationView() {
            return infoView;
        }
    }
}
