/*
 * Builds and binds list rows for recorded series. onCreateViewHolder inflates the row layout,
 * caches its views in a RecordingViewHolder and labels the secondary button with the localized
 * open string. bindViewHolder fills the card and decides which buttons show. The open button
 * appears only when the latest available episode exists, is not marked completed in the series'
 * recents, and passes the in-home playback check; its click goes through OptionClickListener to
 * the activity stored in callback. The record button appears for subscribed series or when a
 * recording is scheduled on the content's channel. cardHelper and recordingHelper are lateinit and
 * must be injected before the first bind.
 */
package app.ui.handlers

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.aggregator.TaskDispatcher
import app.binders.CardBinder
import app.dispatch.ContentClickListener
import app.images.ImageSize
import modules.ModuleCallbacks
import modules.ItemPresenter as ModuleRowPresenter
import app.resources.LogHelper
import app.rows.SeriesRowViewHolderApi
import app.series.SeriesContent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.recording.RecordingButtonBinder
import com.symerex.client.connect.core.recording.RecordingUtils

/**
 * Presenter for series rows: binds the card, the open button for the latest
 * available episode and the record button.
 */
class RecordingRowPresenter : ModuleRowPresenter {

    /**
     * Replaced by the activity on every bind and read by OptionClickListener when the open button
     * is tapped.
     */
    lateinit var callback: ModuleCallbacks
    lateinit var cardHelper: TaskDispatcher
    lateinit var recordingHelper: RecordingButtonBinder

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.ic_list_item_recording_row, parent, false)
        val holder = RecordingViewHolder(view)
        // Localized strings are fetched once per created holder, only to set the open label below.
        val strings = AppManager.dependencyProvider.localizedStrings

        holder.posterImage = view.findViewById(R.id.poster1)
        holder.titleView = view.findViewById(R.id.title1)
        holder.subtitleView = view.findViewById(R.id.subtitle_text_view1)
        holder.bodyView = view.findViewById(R.id.body_text_view1)
        holder.contentArea = view.findViewById(R.id.content_area)
        // badgeView and timeView come from the resume ids; timeView is what time() hands to
        // binders, and it also gets the click listener at the end of bind.
        holder.badgeView = view.findViewById(R.id.resume_progress1)
        holder.ratingView = view.findViewById(R.id.rating_text_view1)
        holder.iconView = view.findViewById(R.id.record_button)
        holder.thumbnailView = view.findViewById(R.id.segmented_progress_bar)
        holder.timeView = view.findViewById(R.id.resume_watched_layout1)
        holder.primaryButton = view.findViewById(R.id.button_play_vod)
        holder.secondaryButton = view.findViewById(R.id.button_view_details)
        // Set at creation, not at bind, since the label is the same for every row.
        holder.secondaryButton.text = strings.resolveString(R.string.scb_action_open)

        TextView(view.context).layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        return holder
    }

    override fun onViewAttached(holder: RecyclerView.ViewHolder) {
        // Only checks the holder type; a holder of any other type throws ClassCastException, and
        // nothing else happens on attach or detach.
        holder as RecordingViewHolder
    }

    override fun onViewDetached(holder: RecyclerView.ViewHolder) {
        holder as RecordingViewHolder
    }

    /**
     * Requires a SeriesContent item with non-null content and an activity implementing
     * ModuleCallbacks; a mismatch throws before any view changes.
     */
    override fun bindViewHolder(item: Any, holder: RecyclerView.ViewHolder, activity: Activity, callbacks: CardBinder) {
        val series = item as SeriesContent
        val viewHolder = holder as RecordingViewHolder
        callback = activity as ModuleCallbacks
        val content = series.content!!
        // The card and genre are filled before button visibility is decided, so they are set even
        // for rows whose buttons all end up hidden.
        cardHelper.bindContent(viewHolder, series)
        TaskDispatcher.bindGenre(viewHolder, series)
        val latestEpisode = series.latestAvailableEpisode
        val openBtn = viewHolder.secondaryButton

        // The open button is hidden when there is no episode or it was already watched to the end.
        if (latestEpisode != null) {
            // The episode is looked up by id in the series' recents; an episode with no recents
            // entry counts as not completed and goes on to the playback check.
            val recent = series.seriesSettings.recents.find(latestEpisode.id)
            if (recent != null && recent.item.completed) {
                openBtn.visibility = View.GONE
            } else {
                // resumeContent is the same latest episode, read from the series again.
                val resumeContent = series.latestAvailableEpisode
                AppManager.dependencyProvider.prepare()
                AppManager.dependencyProvider.channelLineup
                LogHelper.ToastStrings.logStartup()
                // An unfinished episode that passes canPlayContentInHome shows the open button;
                // one that fails the check is hidden even though it was never watched to the end.
                if (MediaPlaybackHelper.canPlayContentInHome(resumeContent)) {
                    openBtn.visibility = View.VISIBLE
                    // The listener is set on every visible bind because holders are reused across
                    // rows; a GONE button keeps its old listener but takes no clicks.
                    openBtn.setOnClickListener(OptionClickListener(OptionClickListener.KIND_SERIES, this, series))
                } else {
                    openBtn.visibility = View.GONE
                }
            }
        } else {
            openBtn.visibility = View.GONE
        }

        // The record button is bound only for subscribed series or when a recording is scheduled
        // on the content's channel. Otherwise the primary button is hidden and its click listener cleared.
        if (series.isSubscribed || RecordingUtils.hasScheduledRecordingOnChannel(content.channelId, null)) {
            // Visibility is restored first because a reused holder may have been hidden by an
            // earlier row; the helper then gets the content and the value 1 as given.
            viewHolder.primaryButton.visibility = View.VISIBLE
            recordingHelper.bindWithDefaults(viewHolder.primaryButton, content, 1)
        } else {
            // Clearing the listener keeps a reused holder from carrying a previous row's record
            // action once it is shown again.
            viewHolder.primaryButton.setOnClickListener(null)
            viewHolder.primaryButton.visibility = View.GONE
        }
        // timeView gets a ContentClickListener with kind 2 and the series content on every bind,
        // whatever the button states.
        viewHolder.timeView.setOnClickListener(ContentClickListener(2, this, content))
    }

    override fun isSticky(): Boolean = false

    override fun getItemViewType(): Int {
        throw NullPointerException()
    }

    /**
     * Holds the views of one series row and exposes them to binders through
     * SeriesRowViewHolderApi.
     */
    class RecordingViewHolder(view: View) : RecyclerView.ViewHolder(view), SeriesRowViewHolderApi {

        lateinit var posterImage: ImageView
        lateinit var titleView: TextView
        lateinit var subtitleView: TextView
        lateinit var bodyView: TextView
        lateinit var contentArea: View
        lateinit var badgeView: TextView
        lateinit var ratingView: TextView
        lateinit var iconView: ImageView
        lateinit var thumbnailView: ImageView
        lateinit var timeView: TextView
        lateinit var primaryButton: Button
        lateinit var secondaryButton: Button

        override fun poster(): ImageView = posterImage
        override fun title(): TextView = titleView
        override fun subtitle(): TextView = subtitleView
        override fun badge(): TextView = badgeView
        override fun contentArea(): View = contentArea
        override fun body(): TextView = bodyView
        override fun icon(): ImageView = iconView
        override fun rating(): TextView = ratingView
        override fun time(): TextView = timeView
        /**
         * Uses the same tile dimension resources as ContentRowPresenter, so posters in both row
         * kinds get the same requested size.
         */
        override fun posterSize(): ImageSize? {
            val poster = posterImage
            if (poster == null) {
                return null
            }
            val res = poster.resources
            val width = res.getDimensionPixelSize(R.dimen.tile_view_desired_width)
            val height = res.getDimensionPixelSize(R.dimen.tile_view_desired_height)
            return ImageSize(width, height)
        }

        override fun thumbnail(): ImageView = thumbnailView
        /**
         * The thumbnail combines the search-result width with the poster height, so its size
         * differs from posterSize.
         */
        override fun thumbnailSize(): ImageSize {
            val res = thumbnailView.resources
            val width = res.getDimensionPixelSize(R.dimen.search_results_item_desired_width)
            val height = res.getDimensionPixelSize(R.dimen.poster_image_height)
            return ImageSize(width, height)
        }

        companion object {
            const val DEFAULT_VIEW_TYPE = 0
        }
    }
}
