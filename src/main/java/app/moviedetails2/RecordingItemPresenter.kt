/*
 * Presents a movie recording card in a RecyclerView. onCreateViewHolder inflates the layout and
 * caches every child view in a RecordingViewHolder; bindViewHolder casts the item to MovieContent,
 * records the holder and host activity, fills the info card and genre, then wires the primary
 * button to a recording click action and the badge and secondary button to click listeners. The
 * ActionDispatcher and RecordingsPresenterProvider are lateinit and have to be set through
 * listener and recordingsHelper before the first bind. The host is told once each bind has
 * finished.
 */
package app.moviedetails2

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import app.binders.CardBinder
import app.cards.RecordingCardHolder as CardViewHolder
import app.di.ActionDispatcher
import app.disk.RecordingClickAction
import app.dispatch.ClickActionListener
import app.images.ImageSize
import app.nav.ClickHandler
import modules.ItemPresenter
import modules.ModuleCallbacks
import app.series.MovieContent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.mobile.recordings.RecordingsPresenterProvider

class RecordingItemPresenter : ItemPresenter {
    /**
     * Replaced on every bind by the activity passed in, which has to implement ModuleCallbacks or
     * the cast throws.
     */
    lateinit var host: ModuleCallbacks

    lateinit var recordingsManager: RecordingsPresenterProvider

    /**
     * Reading this before it is assigned through listener throws
     * UninitializedPropertyAccessException on the first bind.
     */
    lateinit var byteArrayHolder: ActionDispatcher
    /**
     * Only the most recently bound holder; each bind overwrites it.
     */
    var holder: RecordingViewHolder? = null

    override fun isSticky(): Boolean {
        return false
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        val layoutRenderer =
            LayoutInflater.from(parent.context).inflate(2131624243, parent, false)
        val recordingViewHolder = RecordingViewHolder(
            layoutRenderer
        )
        val context_ = layoutRenderer.getContext()

        // The non-null casts make inflation fail fast if the layout lacks one of these views; only
        // thumbnail is declared nullable.
        recordingViewHolder.thumbnail = layoutRenderer.findViewById<View>(2131428059) as ImageView
        recordingViewHolder.title = layoutRenderer.findViewById<View>(2131428318) as TextView
        recordingViewHolder.date = layoutRenderer.findViewById<View>(2131428308) as TextView
        recordingViewHolder.summary = layoutRenderer.findViewById<View>(2131428307) as TextView
        recordingViewHolder.container = layoutRenderer.findViewById<View>(2131428304)
        recordingViewHolder.status = layoutRenderer.findViewById<View>(2131428073) as TextView
        recordingViewHolder.actionIcon = layoutRenderer.findViewById<View>(2131428072) as TextView
        recordingViewHolder.primaryButton = layoutRenderer.findViewById<View>(2131427526) as Button
        recordingViewHolder.secondaryButton = layoutRenderer.findViewById<View>(2131427520) as Button
        recordingViewHolder.progressBar = layoutRenderer.findViewById<View>(2131428079) as ProgressBar
        recordingViewHolder.badge = layoutRenderer.findViewById<View>(2131428080) as TextView
        recordingViewHolder.logo = layoutRenderer.findViewById<View>(2131428516) as ImageView
        recordingViewHolder.poster = layoutRenderer.findViewById<View>(2131428078) as ImageView
        TextView(layoutRenderer.getContext()).layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return recordingViewHolder
    }

    override fun bindViewHolder(
        content: Any,
        viewHolder: RecyclerView.ViewHolder,
        activity: Activity,
        binder: CardBinder
    ) {
        val movieContent = content as MovieContent
        val recordingViewHolder = viewHolder as RecordingViewHolder
        // A MovieContent without a movie throws NullPointerException here, before any view is
        // touched.
        val movie = movieContent.movie!!
        holder = recordingViewHolder
        host = activity as ModuleCallbacks
        byteArrayHolder.bindInfoCard(recordingViewHolder, movieContent)
        ActionDispatcher.bindGenre(recordingViewHolder, movieContent)

        // The primary button gets the provider's defaults with mode 1, and its action carries this
        // presenter, the holder, the movie and the wrapping content.
        recordingsManager.bindWithDefaults(
            recordingViewHolder.primaryButton,
            movie,
            1,
            RecordingClickAction(
                this,
                recordingViewHolder,  // holder
                movie,  // content
                movieContent
            )
        )
        // bindActions binds the info card a second time after the badge and secondary button are
        // wired.
        bindActions(recordingViewHolder, movie, movieContent)
        // The host is notified only after every view of the card has been bound.
        host.onBound()
    }

    fun bindActions(recordingViewHolder: RecordingViewHolder, content: ContentData, movieContent: MovieContent) {
        recordingViewHolder.badge.setOnClickListener(ClickHandler(1, this, content))
        val userProfile = AppManager.dependencies.channelLineup
        AppManager.dependencies.getClientConfig()
        AppManager.isTablet()
        // 0 and 8 are View.VISIBLE and View.GONE, so the secondary button shows only for content
        // the playback helper says can be played.
        val visibility: Int =
            if (MediaPlaybackHelper.canPlayContent(content)) 0 else 8
        val secondaryButton: Button = recordingViewHolder.secondaryButton
        secondaryButton.visibility = visibility
        secondaryButton.setOnClickListener(
            ClickActionListener(
                1,
                this,
                content
            )
        )
        byteArrayHolder.bindInfoCard(recordingViewHolder, movieContent)
    }

    /**
     * All lateinit views are filled in onCreateViewHolder; reading one from a holder created any
     * other way throws.
     */
    class RecordingViewHolder(view: View) : RecyclerView.ViewHolder(
        view
    ), CardViewHolder {
        lateinit var logo: ImageView
        lateinit var poster: ImageView
        lateinit var progressBar: ProgressBar
        lateinit var badge: TextView
        lateinit var actionIcon: TextView
        lateinit var status: TextView
        lateinit var title: TextView
        lateinit var date: TextView
        lateinit var summary: TextView
        lateinit var container: View
        lateinit var primaryButton: Button
        lateinit var secondaryButton: Button
        /**
         * The only view treated as optional; getPosterSize returns null while it is unset.
         */
        var thumbnail: ImageView? = null

        /**
         * This card has no overlay view.
         */
        override fun getOverlayView(): ViewGroup? {
            return null
        }

        override fun getStatusView(): TextView {
            return status
        }

        override fun getActionIconView(): TextView? {
            return actionIcon
        }

        override fun getPosterImageView(): ImageView? {
            return poster
        }

        override fun getContainerView(): View? {
            return container
        }

        override fun getTitleView(): TextView? {
            return title
        }

        override fun getDateView(): TextView? {
            return date
        }

        override fun getSummaryView(): TextView? {
            return summary
        }

        override fun getProgressView(): ProgressBar? {
            return progressBar
        }

        override fun getLogoView(): ImageView? {
            return logo
        }

        override fun getBadgeView(): TextView? {
            return badge
        }

        override fun getThumbnailView(): ImageView? {
            return thumbnail
        }

        /**
         * Both sizes are dimension resources resolved to pixels through the poster's resources.
         */
        override fun getImageSize(): ImageSize? {
            val resources: Resources = poster.resources
            return ImageSize(
                resources.getDimensionPixelSize(2131166826),
                resources.getDimensionPixelSize(2131165683)
            )
        }

        /**
         * A holder without a thumbnail has no poster size.
         */
        override fun getPosterSize(): ImageSize? {
            if (thumbnail == null) {
                return null
            }
            val resources: Resources = thumbnail!!.resources
            return ImageSize(
                resources.getDimensionPixelSize(2131166675),
                resources.getDimensionPixelSize(2131166671)
            )
        }
    }

    /**
     * Only casts, so a holder of another type throws ClassCastException; nothing is released on
     * detach.
     */
    override fun onViewDetached(viewHolder: RecyclerView.ViewHolder) {
        val viewHolder2 =  viewHolder as RecordingViewHolder
    }


    /**
     * Same as onViewDetached: the cast is the only effect and no state is cleared on recycle.
     */
    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        val viewHolder2 =  viewHolder as RecordingViewHolder
    }

    override fun getItemViewType(): Int {
        throw NullPointerException()
    }

    /** [byteArrayHolder] under the name app.browse.DeferredRunnable's movie-page arm (kind 3, its only user) sets it by. */
    var listener: ActionDispatcher
        get() = byteArrayHolder
        set(value) {
            // This write is what makes byteArrayHolder readable to bindViewHolder and bindActions.
            byteArrayHolder = value
        }

    /** [recordingsManager] under the name app.browse.DeferredRunnable's movie-page arm (kind 3, its only user) sets it by. */
    var recordingsHelper: RecordingsPresenterProvider
        get() = recordingsManager
        set(value) {
            // Until this runs, the primary-button binding in bindViewHolder fails on the
            // uninitialized provider.
            recordingsManager = value
        }
}
