/*
 * Shows the details row for a single movie on a TV screen, and binds its buttons according to
 * whether the movie has already started. createViewHolder supplies MovieViewHolder for the
 * row_content_details_movie layout. bindViewHolder then wires the watch, add and record buttons
 * and, only for movies that have not started, the provider icons. logRowView reports the screen
 * and fills the info card and genre. Binding and logging both read the inherited playbackEnabled
 * flag and tvRecordPresenter, and logging also uses rowHelper, which is created with the
 * presenter.
 */
package app.tv.details

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.RowPresenter

import app.cards.CardViewHolder
import app.di.ActionDispatcher
import app.images.ImageSize
import app.lineup.LineupUtils
import app.media.session3.PlaybackCallback
import app.playback5.InlinePlayerHelper
import app.playback5.PlaybackHeaderContainer
import app.recording.series.RecordKeyController
import app.series.MovieContent

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.screen.InfoModule
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.AnimatedSimpleDraweeView
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.presenters.details.InfoRowContainerView

class MovieDetailsPresenter(activity: FragmentActivity,
                            tvRecordButtonPresenter: RecordKeyController,
                            actionListener: ActionListener,
                            playbackEnabled: Boolean) : ContentRowPresenter<MovieContent, MovieDetailsPresenter.MovieViewHolder>(activity, tvRecordButtonPresenter, R.layout.row_content_details_movie, actionListener, playbackEnabled) {

    /**
     * Wraps the inflated row view; every child lookup happens once, in MovieViewHolder's property
     * initialisers.
     */
    override fun createViewHolder(view: View): RowPresenter.ViewHolder {
        return MovieViewHolder(view)
    }

    /**
     * Requires model.movie to be non-null, since the `!!` throws a NullPointerException otherwise.
     * Past or current movies get only the play buttons and then an early return, so the provider
     * section further down runs only for movies that have not started yet.
     */
    override fun bindViewHolder(vh: MovieViewHolder, model: MovieContent) {
        val content = model.movie!!

        val isPastOrNow = content.isPastOrNow()

        val watchButton = vh.watchButton
        val backdropImage = vh.backdropImage
        val addButton = vh.button
        val recordButton = vh.recordButton
        val otherProviders = vh.actionsLayout

        if (isPastOrNow) {
            bindPlayButtons(watchButton, backdropImage, model)

            // In this branch the record button and the label above the provider icons are hidden
            // and never bound.
            recordButton.visibility = View.GONE
            vh.emptyText.visibility = View.GONE
            linkVisibleViews(watchButton, backdropImage, addButton, recordButton, otherProviders)
            return

        } else {
            bindPlayButtons(watchButton, backdropImage, model)

            // With playback enabled the record button offers watching a future movie; otherwise it
            // offers a single recording. Its click goes through ActionClickListener with 0 as the
            // last argument.
            val buttonTextId = if (playbackEnabled) {
                R.string.button_watch_from_future
            } else {
                R.string.button_record_single
            }
            recordButton.text = AppManager.dependencies.getLocalizedStrings().resolveString(buttonTextId)
            recordButton.setOnClickListener(ActionClickListener(this, content, model, 0))

            val watchMediaData = model.movie!!

            // The same callback goes to both the add button binding and the info row key handler,
            // so updates from either path reach this view holder and model. buttonType is 1 when
            // playback is enabled and 2 otherwise.
            val updateCallback = PlaybackCallback(this, vh, model, watchMediaData, 2)
            val buttonType = if (playbackEnabled) 1 else 2
            tvRecordPresenter.bindWithDefaults(vh.button, watchMediaData, buttonType, updateCallback)
            tvRecordPresenter.attachKeyHandler(vh.infoRow, watchMediaData, updateCallback)

            linkVisibleViews(watchButton, backdropImage, addButton, recordButton, otherProviders)

            // Focus handlers wrap the buttons only in this branch, because the past-or-now branch
            // returns before reaching this point.
            wrapFocusHandlers(watchButton, backdropImage, recordButton, addButton)

            // Accessibility labels join the button text and the movie name with two spaces; for
            // example, a button labelled Record for a movie named Heat reads "Record  Heat".
            watchButton.contentDescription = "${watchButton.text}  ${content.name}"
            addButton.contentDescription = "${addButton.text}  ${content.name}"
            recordButton.contentDescription = "${recordButton.text}  ${content.name}"
        }

        // Provider icons appear only when super aggregation or HPT is enabled, and an empty sorted
        // list hides both the icon layout and its label.
        if (LineupUtils.isSuperAggregationEnabled() || ClientUtils.isHptEnabled()) {
            val mediaList = LineupUtils.getMediaFromContent(model.movie).toMutableList()

            val sortedList = DetailsListUtils.sortMedia(mediaList)

            val emptyTextView = vh.emptyText
            if (sortedList.isEmpty()) {
                otherProviders.visibility = View.GONE
                emptyTextView.visibility = View.GONE
            } else {
                // Icons from an earlier bind are cleared before repopulating, because a rebound
                // view holder keeps the children added the previous time.
                otherProviders.removeAllViews()
                otherProviders.visibility = View.VISIBLE
                emptyTextView.visibility = View.VISIBLE

                val actionButtonsContext = vh.view.context

                populateProviderIcons(model, sortedList, vh.recordButton, vh.actionsLayout, actionButtonsContext)
                // The label text depends on whether the watch button is visible after
                // bindPlayButtons.
                emptyTextView.text = getRecordLabel(watchButton.visibility == View.VISIBLE)
            }
        }
    }

    /**
     * Analytics are sent only when playback is enabled, and a null movie records a
     * scheduled-recording status of false. The info card and genre are bound in every case.
     */
    override fun logRowView(vh: MovieViewHolder, model: MovieContent) {
        if (playbackEnabled) {
            val content = model.movie
            AppLogger.getInstance().contentTracker.updateContentData(content)
            if (content != null) {
                AppLogger.getInstance().source.setIsScheduledRecordingStatus(RecordingUtils.hasScheduledRecording(content))
            } else {
                AppLogger.getInstance().source.setIsScheduledRecordingStatus(false)
            }
            AppLogger.getInstance().logScreen(InfoModule("InfoModule/Movies"))
        }
        rowHelper.bindInfoCard(vh, model)
        ActionDispatcher.bindGenre(vh, model)
    }

    /**
     * Initialised when the presenter is constructed, so it is ready before any logRowView call
     * even though it is declared below it.
     */
    private val rowHelper = ActionDispatcher(0.toByte(), 22)

    /**
     * Looks up each view once when the holder is created and exposes them through CardViewHolder
     * and PlaybackHeaderContainer.
     */
    class MovieViewHolder(view: View) : RowPresenter.ViewHolder(view), CardViewHolder, PlaybackHeaderContainer {
        val infoRow: InfoRowContainerView = view.findViewById(R.id.info_row)

        // Recomputed from dimension resources on each read; shareImage is used only to reach the
        // resources.
        override val iconSize: ImageSize
            get() {
                val res = shareImage.resources
                val width = res.getDimensionPixelSize(R.dimen.default_content_logo_width)
                val height = res.getDimensionPixelSize(R.dimen.default_content_logo_height)
                return ImageSize(width, height)
            }

        // This row has no secondary text line, so the getter always returns null.
        override val secondaryText: TextView?
            get() = null
        override val container: ViewGroup = view.findViewById(R.id.right_panel)
        override val poster: ImageView = view.findViewById(R.id.hover_poster)
        override val title: TextView = view.findViewById(R.id.title)
        override val subtitle: TextView = view.findViewById(R.id.subtitle)
        override val detailText: TextView = view.findViewById(R.id.row_info_detail_text)
        override val contentContainer: View = view.findViewById(R.id.hover_content)
        override val durationText: TextView = view.findViewById(R.id.duration)
        override val genreText: TextView = view.findViewById(R.id.genre)
        // Like iconSize, this is sized from resources on each read, but it uses the TV
        // illustration dimensions.
        override val posterSize: ImageSize
            get() {
                val res = poster.resources
                val width = res.getDimensionPixelSize(R.dimen.row_info_illustration_width_tv)
                val height = res.getDimensionPixelSize(R.dimen.row_info_illustration_height_tv)
                return ImageSize(width, height)
            }
        override val badgeImage: ImageView = view.findViewById(R.id.badge_image)
        val watchButton: AnimatedButton = view.findViewById(R.id.watch_button)
        val backdropImage: AnimatedSimpleDraweeView = view.findViewById(R.id.backdrop_image)
        val button: AnimatedButton = view.findViewById(R.id.add_button)
        val recordButton: AnimatedButton = view.findViewById(R.id.record_button)
        override val shareImage: ImageView = view.findViewById(R.id.symerex_icon)
        override val progressBar: ProgressBar = view.findViewById(R.id.movie_download_progress)
        val actionsLayout: LinearLayout = view.findViewById(R.id.action_buttons_layout)
        val emptyText: LocalizedTextView = view.findViewById(R.id.empty_view)

        override val leftPanel: ViewGroup = view.findViewById(R.id.lists)

        override val controls: InlinePlayerHelper = InlinePlayerHelper()

        // The backdrop image doubles as the wallpaper view.
        override fun getWallpaperView(): ImageView = backdropImage

    }
}
