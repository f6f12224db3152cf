/*
 * Turns EpisodeContent items into recording cards inside a RecyclerView. onCreateViewHolder
 * inflates the card layout and caches its subviews in RecordingCardViewHolder. bindViewHolder then
 * fills them for each item: thumbnail, title, a time range that may carry an italic expiry note,
 * click listeners, indicator, status, badge and storage warning. It finishes with an accessibility
 * description built from the text it has already set. The readOnly and showSeasonAndEpisode flags
 * change the title format, hide the card view and switch off card clicks, expiry text and live
 * badge updates.
 */
package com.symerex.client.connect.mobile.recordings;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;

import badge.BadgeBinder;
import app.binders.CardBinder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.CoreHandler;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.presenters.BadgeView;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.TimeFormatter;
import com.symerex.client.connect.core.util.metadata.TemplateFormatter;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;
import app.dispatch.ClickActionListener;
import app.ui.handlers.OptionClickListener;
import modules.ItemPresenter;
import modules.ModuleCallbacks;
import app.series.EpisodeContent;

/**
 * Item presenter for displaying Recordings as cards.
 */
public final class RecordingCardPresenter implements ItemPresenter {
    public ModuleCallbacks callbacks;
    /**
     * When true the title uses the season-and-episode template and the card view is hidden.
     */
    public boolean showSeasonAndEpisode;
    /**
     * When true the card view is hidden and card clicks, expiry text and live badge updates are
     * left out; the info area and options button still get listeners.
     */
    public boolean readOnly;

    /**
     * showSeasonAndEpisode starts false; the no-argument constructor leaves both flags false as
     * well.
     */
    public RecordingCardPresenter(boolean readOnly) {
        showSeasonAndEpisode = false;
        this.readOnly = readOnly;
    }

    public RecordingCardPresenter() {
    }

    /**
     * Apply 10dp bottom margin to the passed in cardView
     *
     * Used to adjust layout when the "warning" view is shown
     *
     * @param viewHolder attached ViewHolder containing cardView
     * @param add should we or shouldn't we add
     */
    public static void applyBottomMargin(RecordingCardViewHolder viewHolder, boolean add) {
        // Off mobile the margin is left as it is, whatever add says.
        if (!AppManager.isMobile()) {
            return;
        }

        // 10dp in pixels, truncated by the int cast: density 2.0 gives 20px, and density 2.625
        // gives 26.25, stored as 26px.
        int bottomMarginPx = (int) (10
                * viewHolder.cardView.getResources().getDisplayMetrics().density);

        View cardView = viewHolder.cardView;
        // The card's layout params must be margin params, or this cast fails.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();

        if (add) {
            params.bottomMargin = bottomMarginPx;
        } else {
            params.bottomMargin = 0;
        }

        // Setting the params back is what makes the changed margin take effect in layout.
        cardView.setLayoutParams(params);
    }

    @Override
    public final boolean isSelectable() {
        return false;
    }

    @Override
    public final int getItemViewType() {
        throw null;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with the parent for its layout params but not attached; the RecyclerView
        // attaches it.
        View recordingView = LayoutInflater.from(parent.getContext()).inflate(2131624351, parent, false);

        RecordingCardViewHolder holder = new RecordingCardViewHolder(recordingView);
        // Subviews are looked up once here and kept on the holder; its constructor sets none of
        // them, so only holders made here have them filled.
        holder.container = recordingView.findViewById(R.id.detail_recording);
        holder.thumbnail = recordingView.findViewById(R.id.episode_thumbnail);
        holder.infoArea = recordingView.findViewById(R.id.recording_info_area);
        holder.cardView = recordingView.findViewById(R.id.episode_thumbnail_container);
        holder.titleView = recordingView.findViewById(R.id.episode_title);
        holder.timeView = recordingView.findViewById(R.id.episode_time);
        holder.recordingIndicator = recordingView.findViewById(R.id.recording_indicator);
        holder.badge = recordingView.findViewById(R.id.content_badge);
        holder.statusView = recordingView.findViewById(R.id.recording_status);
        holder.optionsButton = recordingView.findViewById(R.id.recording_options_button);
        holder.warningView = recordingView.findViewById(R.id.storage_warning_text);
        return holder;
    }

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder viewHolder, Activity activity, CardBinder binder) {
        EpisodeContent episode = (EpisodeContent) item;
        RecordingCardViewHolder recordingViewHolder = (RecordingCardViewHolder) viewHolder;

        SimpleDraweeView thumbnail = recordingViewHolder.thumbnail;
        // The image is requested only when the episode has a non-empty image URL; otherwise no
        // load is started.
        if (StringUtils.isNotEmpty(episode.getEpisode().imageUrl)) {
            FrescoImage.Builder imageBuilder = new FrescoImage.Builder(thumbnail);
            imageBuilder.setContent(episode.getEpisode());
            imageBuilder.setScaleMode(2);
            imageBuilder.load();
        }

        // Either flag hides the card view, which also moves the accessibility description onto the
        // thumbnail at the end of this method.
        if (readOnly || showSeasonAndEpisode) {
            recordingViewHolder.cardView.setVisibility(View.GONE);
        }

        // Program id as content description
        if (!AppManager.dependencyProvider.getEnvironment().isProduction()) {
            ProgramData programData = episode.getEpisode().getProgramData();
            if (programData != null) {
                recordingViewHolder.container.setContentDescription(programData.id);
            }
        }

        TextView titleView = recordingViewHolder.titleView;
        ContentData recording = episode.getEpisode();

        // Template mode formats through the template; otherwise a non-empty season_and_episode
        // token is joined to the title with one space, so a token "S1 E2" and title "Pilot" give
        // "S1 E2 Pilot", and an empty token leaves just "Pilot".
        if (showSeasonAndEpisode) {
            titleView.setText(TemplateFormatter.format(recording, "{season_and_episode} - {title}"));
        } else {
            String seasonAndEpisodeNumber = TokenTranslationMaps.formatContentToken(recording, "season_and_episode");
            if (StringUtils.isNotEmpty(seasonAndEpisodeNumber)) {
                titleView.setText(new StringBuilder(seasonAndEpisodeNumber).append(" ").append(recording.title).toString());
            } else {
                titleView.setText(recording.title);
            }
        }

        TextView timeView = recordingViewHolder.timeView;

        ContentData content = episode.getEpisode();
        Recording recordingData = content.recording;
        ProgramData programData = content.program;

        // Times are stored in seconds and multiplied by 1000 for the formatter, so 90 becomes
        // 90000 ms; program times win, and recording times are read only when the program is null,
        // so the recording must then be present.
        long startTime = (programData != null ? programData.start_time : recordingData.start_time) * 1000L;
        long endTime = (programData != null ? programData.end_time : recordingData.end_time) * 1000L;
        String timeToDisplay = TimeFormatter.formatTimeRange(startTime, endTime);

        // The expiry note is added only for an editable, completed recording with a non-zero
        // expiry that is neither marked do_not_delete nor on delete hold.
        if (!readOnly && RecordingUtils.isRecordingComplete(recordingData)
                && recordingData.expiry_time != 0L && !content.recording.do_not_delete && !content.recording.delete_on_hold) {
            String expirationTime = TokenTranslationMaps.formatContentToken(content, "recording_expiration_time");
            timeToDisplay = CoreHandler.concat3(timeToDisplay, " ", expirationTime);
            SpannableString spannable = new SpannableString(timeToDisplay);
            // indexOf gives the first place the expiry text appears in the joined string, and both
            // spans run for its length from there.
            int start = timeToDisplay.indexOf(expirationTime);
            int end = start + expirationTime.length();

            // Fewer than three days left paints the note in the error color: 2 days does, 3 does
            // not; the italic style below applies either way.
            if (TimeUtils.daysUntil(recordingData.expiry_time * 1000L) < 3) {
                int errorColor = ClientUtils.getColor(timeView.getContext(), 2131099896);
                spannable.setSpan(new ForegroundColorSpan(errorColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The SPANNABLE buffer type keeps the spans on the text view.
            timeView.setText(spannable, TextView.BufferType.SPANNABLE);
        } else {
            timeView.setText(timeToDisplay);
        }

        ContentData recordingContent = episode.getEpisode();
        if (!readOnly) {
            // Card clicks are wired only on editable cards, while the info area and options button
            // share one options listener in every mode.
            recordingViewHolder.cardView.setOnClickListener(new ClickActionListener(5, this, recordingContent));
        }

        OptionClickListener optionsClickListener = new OptionClickListener(2, this, recordingContent);
        recordingViewHolder.infoArea.setOnClickListener(optionsClickListener);
        recordingViewHolder.optionsButton.setOnClickListener(optionsClickListener);

        if (AppManager.isMobile()) {
            recordingViewHolder.recordingIndicator.setVisibility(View.VISIBLE);
        } else {
            recordingViewHolder.recordingIndicator.setVisibility(View.GONE);
        }

        // Status visibility comes from the recording alone; the description built below reads it
        // back.
        recordingViewHolder.statusView.setVisibility(RecordingUtils.shouldShowStatus(episode.getEpisode().recording) ? View.VISIBLE : View.GONE);
        BadgeView badgeView = recordingViewHolder.badge;
        BadgeBinder.BadgeTextUpdater.setBadgeText(episode.getEpisode(), badgeView);

        ContentData episodeContent = episode.getEpisode();
        // Live badge updates are bound only for in-progress recordings on editable cards, and the
        // returned disposable is kept on the badge view.
        if (RecordingUtils.isRecordingInProgress(episodeContent) && !readOnly) {
            badgeView.setBadgeUpdateDisposable(new BadgeBinder()
                    .bindBadges(badgeView, null, episodeContent, false, badgeView.getRootView(), false, true, false));
        }

        ContentData content2 = episode.getEpisode();

        // The warning view and the 10dp margin move together, so on mobile a card with a warning
        // gets extra bottom space and one without has its margin reset to 0.
        if (RecordingUtils.hasStorageWarning(content2.recording)) {
            recordingViewHolder.warningView.setVisibility(View.VISIBLE);
            recordingViewHolder.warningView.setText(RecordingUtils.getStorageWarning(content2.recording));
            applyBottomMargin(recordingViewHolder, true);
        } else {
            recordingViewHolder.warningView.setVisibility(View.GONE);
            applyBottomMargin(recordingViewHolder, false);
        }

        // Content description from title, time and, when shown, status
        String infoText = StringUtils.join(recordingViewHolder.titleView.getText().toString(),
                recordingViewHolder.timeView.getText().toString(),
                recordingViewHolder.statusView.getVisibility() == View.GONE
                        ? "" : recordingViewHolder.statusView.getText().toString());

        // With the card hidden, the thumbnail carries the description for accessibility
        if (recordingViewHolder.cardView.getVisibility() == View.GONE) {
            thumbnail.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            thumbnail.setContentDescription(infoText);
        } else {
            recordingViewHolder.cardView.setContentDescription(infoText);
        }
    }

    @Override
    public final void onViewAttached(RecyclerView.ViewHolder viewHolder) {
        RecordingCardViewHolder holder = (RecordingCardViewHolder) viewHolder;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        RecordingCardViewHolder holder = (RecordingCardViewHolder) viewHolder;
    }

    /**
     * Plain holder for the card's subviews; all of its fields are assigned by onCreateViewHolder
     * after construction.
     */
    public static final class RecordingCardViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumbnail;
        public View recordingIndicator;
        public View infoArea;
        public View cardView;
        public RelativeLayout container;
        public TextView titleView;
        public TextView timeView;
        public TextView statusView;
        public TextView warningView;
        public ImageButton optionsButton;
        public BadgeView badge;

        public RecordingCardViewHolder(View view) {
            super(view);
        }
    }
}
