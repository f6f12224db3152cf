/*
 * Shows the details row for a TV series and binds its play, download and option buttons from the
 * series' subscription state and its next episode. createViewHolder supplies SeriesViewHolder.
 * bindViewHolder sets button text, listeners, visibility and focus, then fills the provider icons.
 * logRowView reports the screen and fills the content and genre fields. The play button's click
 * goes through ActionClickListener2, which sends an Action with id 2 to this presenter's
 * actionListener. Binding and logging both read the inherited playbackEnabled flag and
 * tvRecordPresenter.
 */
package app.tv.details

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.RowPresenter

import app.aggregator.TaskDispatcher
import app.cards.SeriesRowViewHolderApi
import app.config.PlaybackConfig
import app.images.ImageSize
import app.lineup.LineupUtils
import app.media.session3.PlaybackCallback
import app.recording.series.RecordKeyController
import app.series.SeriesContent
import app.ui.handlers.ButtonClickListener

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.screen.InfoModule
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.presenters.details.InfoRowContainerView
import com.symerex.client.rest.data.MediaData

/**
 * Presenter implementation to display the details of a TV Series item
 */
class SeriesDetailsPresenter(
        activity: FragmentActivity,
        tvRecordButtonPresenter: RecordKeyController,
        actionListener: ActionListener,
        playbackEnabled: Boolean) : ContentRowPresenter<SeriesContent, SeriesDetailsPresenter.SeriesViewHolder>(activity, tvRecordButtonPresenter, R.layout.row_content_details_series, actionListener, playbackEnabled) {

    /**
     * Wraps the inflated row_content_details_series view; SeriesViewHolder finds every child once
     * at construction.
     */
    override fun createViewHolder(view: View): RowPresenter.ViewHolder {
        return SeriesViewHolder(view)
    }

    /**
     * Requires model.content to be non-null, since the `!!` throws otherwise. Unlike the movie
     * row, this method never returns early, so button binding, download visibility, focus and the
     * provider section all run on every call.
     */
    override fun bindViewHolder(vh: SeriesViewHolder, model: SeriesContent) {
        val content = model.content!!
        val context = AppManager.dependencies.getLocalizedStrings()
        // The play button reads play next when playback is enabled and watch latest otherwise. Its
        // click always forwards the content and model.isEnabled() through ActionClickListener2.
        val buttonTextId = if (playbackEnabled) {
            R.string.button_play_next
        } else {
            R.string.button_watch_latest
        }
        val resolvedText = context.resolveString(buttonTextId)
        val actionButton = vh.playButton
        actionButton.text = resolvedText
        actionButton.setOnClickListener(ActionClickListener2(contentData = content, model = model, presenter = this))


        // The option button and the info row key handler are bound only for a subscribed series or
        // one with a scheduled series recording; otherwise this method leaves them untouched.
        if (model.subscribed || RecordingUtils.isSeriesScheduled(content.seriesId)) {
            val contentData = model.content!!
            val updateCallback = PlaybackCallback(this, vh, model, contentData, 3)
            val buttonType = if (playbackEnabled) 1 else 2
            tvRecordPresenter.bindWithDefaults(vh.optionButton, contentData, buttonType, updateCallback)
            tvRecordPresenter.attachKeyHandler(vh.infoRow, contentData, updateCallback)

        }

        val nextEpisode = model.nextContent

        val rootView = vh.view
        val tvSeriesDataPresenter = vh.optionButton
        val downloadPlayButton = vh.downloadButton

        // the next episode can be played unless its download has already completed
        var downloadable = false
        // downloadable stays false when there is no next episode, when its download has completed,
        // or when canPlayContentInHome rejects it. For example, an episode whose download is found
        // and completed skips the check entirely.
        if (nextEpisode != null) {
            val item = model.seriesSettings.downloads.findDownload(nextEpisode.id)
            if (item == null || !item.item.completed) {
                AppManager.dependencies.playbackManager()
                PlaybackConfig.ensureLoaded()
                downloadable = MediaPlaybackHelper.canPlayContentInHome(nextEpisode)
            }
        }
        if (downloadable) {
            downloadPlayButton.visibility = View.VISIBLE
            downloadPlayButton.setOnClickListener(ButtonClickListener(4, this, model))
        } else {
            // Without the download button, focus goes to the option button if it is visible and
            // otherwise to the play button.
            when {
                tvSeriesDataPresenter.visibility == View.VISIBLE -> tvSeriesDataPresenter.requestFocus()
                else -> actionButton.requestFocus()
            }
            // Clearing the animation before hiding stops a running animation from continuing on
            // the hidden button.
            downloadPlayButton.clearAnimation()
            downloadPlayButton.visibility = View.GONE

            // With playback enabled, the root view requests focus last, after the button request
            // above.
            if (playbackEnabled) {
                rootView.requestFocus()
            }
        }

        // All three buttons get focus handlers whether or not they are visible.
        wrapFocusHandlers(downloadPlayButton, actionButton, tvSeriesDataPresenter)

        // Accessibility labels join the button text and the series name with two spaces.
        downloadPlayButton.contentDescription = "${downloadPlayButton.text}  ${content.name}"
        actionButton.contentDescription = "${actionButton.text}  ${content.name}"
        tvSeriesDataPresenter.contentDescription = "${tvSeriesDataPresenter.text}  ${content.name}"

        // Only media whose media_class equals the deeplink returned for its providerId is kept. A
        // null content, seriesData or media yields an empty list, which hides the icon layout and
        // its label.
        if (LineupUtils.isSuperAggregationEnabled() || ClientUtils.isHptEnabled()) {
            val deeplinkHandler = AppManager.dependencies.getOttDeeplinkHandler()
            val mediaList: MutableList<MediaData> = model.content?.seriesData?.media?.filter { it.media_class == deeplinkHandler.getDeeplinkForProvider(it.providerId) }?.toMutableList() ?: ArrayList()
            val sortedList = DetailsListUtils.sortMedia(mediaList)
            val emptyTextView = vh.emptyText
            val actionButtonsLayout = vh.actionsLayout

            if (sortedList.isEmpty()) {
                actionButtonsLayout.visibility = View.GONE
                emptyTextView.visibility = View.GONE
            } else {
                actionButtonsLayout.visibility = View.VISIBLE
                emptyTextView.visibility = View.VISIBLE

                val actionButtonsContext = rootView.context
                populateProviderIcons(model, sortedList, vh.playButton, vh.actionsLayout, actionButtonsContext)
                // The label text depends on whether the download button was made visible above.
                emptyTextView.text = getRecordLabel(downloadPlayButton.visibility == View.VISIBLE)

            }

        }
    }

    /**
     * Analytics run only when playback is enabled and report a scheduled status of false for null
     * content. Content and genre fields are bound in every case.
     */
    override fun logRowView(vh: SeriesViewHolder, model: SeriesContent) {
        if (playbackEnabled) {
            val content = model.content
            AppLogger.getInstance().contentTracker.updateContentData(content)
            if (content != null) {
                AppLogger.getInstance().source.setIsScheduledRecordingStatus(RecordingUtils.hasScheduledRecording(content))
            } else {
                AppLogger.getInstance().source.setIsScheduledRecordingStatus(false)
            }
            AppLogger.getInstance().logScreen(InfoModule("InfoModule/Series"))
        }
        seriesHelper.bindContent(vh, model)
        TaskDispatcher.bindGenre(vh, model)
    }

    /**
     * Set at construction, so it exists before logRowView first runs even though it is declared
     * after it.
     */
    private val seriesHelper = TaskDispatcher(29)

    /**
     * Looks up views once when the holder is built and exposes them through
     * SeriesRowViewHolderApi.
     */
    class SeriesViewHolder(view: View) : RowPresenter.ViewHolder(view), SeriesRowViewHolderApi {
        val infoRow: InfoRowContainerView = view.findViewById(R.id.info_row)

        // Recomputed from dimension resources on each read; shareImage only provides the
        // resources.
        override val iconSize: ImageSize
            get() {
                val res = shareImage.resources
                val width = res.getDimensionPixelSize(R.dimen.default_content_logo_width)
                val height = res.getDimensionPixelSize(R.dimen.default_content_logo_height)
                return ImageSize(width, height)
            }

        override val durationText: TextView = view.findViewById(R.id.duration)
        // Always null, because this row has no secondary text.
        override val secondaryText: TextView?
            get() = null
        override val detailText: TextView = view.findViewById(R.id.series_detail_text)
        // Sized on each read from the TV illustration dimensions.
        override val posterSize: ImageSize
            get() {
                val res = poster.resources
                val width = res.getDimensionPixelSize(R.dimen.row_info_illustration_width_tv)
                val height = res.getDimensionPixelSize(R.dimen.row_info_illustration_height_tv)
                return ImageSize(width, height)
            }
        override val title: TextView = view.findViewById(R.id.title)
        override val contentContainer: View = view.findViewById(R.id.hover_content)
        override val poster: ImageView = view.findViewById(R.id.hover_poster)

        override val shareImage: ImageView = view.findViewById(R.id.symerex_icon)
        override val tagline: TextView = view.findViewById(R.id.series_tag_line)
        override val genreText: TextView = view.findViewById(R.id.genre)
        override val badgeImage: ImageView = view.findViewById(R.id.badge_image)

        // These three buttons are the ones bindViewHolder labels, shows, hides and focuses.
        val playButton: AnimatedButton = view.findViewById(R.id.button_play)
        val optionButton: AnimatedButton = view.findViewById(R.id.button_erase)
        val downloadButton: AnimatedButton = view.findViewById(R.id.button_download_play)
        val actionsLayout: LinearLayout = view.findViewById(R.id.action_buttons_layout)
        val emptyText: LocalizedTextView = view.findViewById(R.id.empty_view)
    }
}
