/*
 * Builds and binds list rows for episode content. onCreateViewHolder inflates the row layout and
 * caches its child views in a ContentViewHolder; bindViewHolder fills the card through the
 * injected binder and wires its buttons. Clicks reach the hosting activity through the callback
 * field, which each bind overwrites with the activity passed in, so the listeners report to the
 * activity of the latest bind. binder and recordingsHelper are lateinit and must be set before the
 * first bind. The view-details button is shown only for content that MediaPlaybackHelper allows to
 * play.
 */
package app.ui.handlers

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.binders.CardBinder
import app.filter.ClickActionListener
import app.images.ImageSize
import modules.ModuleCallbacks
import modules.ItemPresenter as ModuleRowPresenter
import app.resources.LogHelper
import app.rows.ContentCardHolder
import app.rows.RowBinder
import app.series.EpisodeContent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.mobile.recordings.RecordingsPresenterProvider

/**
 * Presenter for episode rows: binds the card, the record button and the
 * play and details actions of each row.
 */
class ContentRowPresenter : ModuleRowPresenter {

    /**
     * Set on every bind from the activity; the click listeners read it later, so a click before
     * any bind would throw UninitializedPropertyAccessException.
     */
    lateinit var callback: ModuleCallbacks
    lateinit var binder: RowBinder
    /**
     * Holds only the holder of the most recent bind, not one per visible row.
     */
    lateinit var viewHolder: ContentViewHolder
    /**
     * Must be injected before binding; it sets up the record state of the row's primary button.
     */
    lateinit var recordingsHelper: RecordingsPresenterProvider

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.ic_list_item_content_row, parent, false)
        val holder = ContentViewHolder(view)
        view.context

        // Some fields take views whose ids name other roles, such as descriptionView from
        // resume_progress1 and progressBar from optiongrid1; binders write through the holder's
        // accessor names, not through the ids.
        holder.posterImage = view.findViewById(R.id.poster1)
        holder.titleView = view.findViewById(R.id.title1)
        holder.detailView = view.findViewById(R.id.details_text_view1)
        holder.durationView = view.findViewById(R.id.details_duration_text_view1)
        holder.ratingView = view.findViewById(R.id.details_rating_view1)
        holder.contentArea = view.findViewById(R.id.content_area)
        holder.descriptionView = view.findViewById(R.id.resume_progress1)
        holder.badgeView = view.findViewById(R.id.resume_watched_layout1)
        holder.progressBar = view.findViewById(R.id.optiongrid1)
        // This play_vod button is the one handed to recordingsHelper during binding.
        holder.primaryButton = view.findViewById(R.id.button_play_vod)
        holder.secondaryButton = view.findViewById(R.id.button_view_details)
        holder.iconView = view.findViewById(R.id.record_button)
        holder.thumbnailView = view.findViewById(R.id.segmented_progress_bar)

        TextView(view.context).layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        return holder
    }

    override fun onViewAttached(holder: RecyclerView.ViewHolder) {
        // Only checks the holder type; a holder of any other type throws ClassCastException, and
        // nothing else happens on attach or detach.
        holder as ContentViewHolder
    }

    override fun onViewDetached(holder: RecyclerView.ViewHolder) {
        holder as ContentViewHolder
    }

    /**
     * The item must be an EpisodeContent with a non-null episode and the activity must implement
     * ModuleCallbacks; otherwise a cast or the not-null assertion throws before any view is bound.
     */
    override fun bindViewHolder(item: Any, holder: RecyclerView.ViewHolder, activity: Activity, callbacks: CardBinder) {
        val episode = item as EpisodeContent
        viewHolder = holder as ContentViewHolder
        callback = activity as ModuleCallbacks
        val content = episode.episode!!
        // The injected binder fills the card first, then the static row binder applies its own
        // binding to the same holder.
        binder.bind(viewHolder, episode)
        RowBinder.bindRow(viewHolder, episode)

        val rowButton = viewHolder.primaryButton
        // The episode and the value 1 are passed to the helper as given; the helper decides the
        // button's record state.
        recordingsHelper.bindWithDefaults(rowButton, content, 1)

        // ClickActionListener gets only the presenter and kind 3, with no item, unlike the two
        // listeners below that carry the episode.
        viewHolder.titleView.setOnClickListener(ClickActionListener(this, 3))
        // Tapping the badge sends action code 4 with the episode through ActionClickListener's
        // module kind.
        viewHolder.badgeView.setOnClickListener(ActionClickListener(ActionClickListener.KIND_MODULE, this, content))

        val profile = AppManager.dependencyProvider.channelLineup
        AppManager.dependencyProvider.prepare()
        LogHelper.ToastStrings.logStartup()
        val showDetails = MediaPlaybackHelper.canPlayContent(content)
        val viewDetailsBtn = viewHolder.secondaryButton
        // A non-playable episode gets GONE rather than INVISIBLE, so the button takes no space in
        // the row.
        viewDetailsBtn.visibility = if (showDetails) View.VISIBLE else View.GONE
        // The listener is set even when the button is hidden; it can only fire once the button is
        // VISIBLE, since GONE views take no clicks.
        viewDetailsBtn.setOnClickListener(ButtonClickListener(ButtonClickListener.KIND_MODULE, this, content))

        // onBound is called last, after every view and listener of the row is set.
        callback.onBound()
    }

    override fun isSticky(): Boolean = false

    override fun getItemViewType(): Int {
        throw NullPointerException()
    }

    class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view), ContentCardHolder {
        lateinit var posterImage: ImageView
        lateinit var titleView: TextView
        lateinit var detailView: TextView
        lateinit var ratingView: TextView
        lateinit var durationView: TextView
        lateinit var contentArea: View
        lateinit var descriptionView: TextView
        lateinit var badgeView: TextView
        lateinit var progressBar: ProgressBar
        lateinit var primaryButton: Button
        lateinit var secondaryButton: Button
        lateinit var iconView: ImageView
        lateinit var thumbnailView: ImageView

        override fun poster(): ImageView = posterImage
        override fun title(): TextView = titleView
        /**
         * This row has no subtitle or container, so binders get null for both.
         */
        override fun subtitle(): TextView? = null
        override fun badge(): TextView = badgeView
        override fun container(): ViewGroup? = null
        override fun contentArea(): View = contentArea
        override fun description(): TextView = descriptionView
        override fun icon(): ImageView? = iconView
        override fun detail(): TextView = detailView
        override fun rating(): TextView = ratingView
        override fun duration(): TextView = durationView
        override fun progress(): ProgressBar = progressBar
        /**
         * The size comes from the tile dimension resources, not from the view's measured size, so
         * it is known before layout.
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
    }
}
