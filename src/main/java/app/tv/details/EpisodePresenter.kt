/*
 * Builds and binds the episode row of a details screen. The view holder looks up every child view
 * once when it is created. bindViewHolder then chooses between two layouts: a recording layout
 * that binds only the play buttons and hides the watch button, and a full layout. The full layout
 * also wires the watch button, binds the record button and info row through the record presenter,
 * and sets focus handling, accessibility text and, when lineup is on, provider icons. logRowView
 * logs the screen only when playback is enabled but always binds the info views, and onShowItem
 * repeats it when the row is shown again.
 */
package app.tv.details

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.RowPresenter
import app.actions.DetailsActionCallback
import app.binding.InfoBinder
import app.binding.InfoViews
import app.disk.LocalizedStrings
import app.images.ImageSize
import app.lineup.LineupUtils
import app.playback5.InlinePlayerHelper
import app.playback5.PlaybackHeaderContainer
import app.series.EpisodeContent
import app.recording.series.RecordKeyController as SessionState
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgClickListener
import com.symerex.client.connect.core.log.AppLogger as EventLogger
import com.symerex.client.connect.core.log.event.context.EventContext
import com.symerex.client.connect.core.log.event.screen.InfoModule
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.AnimatedSimpleDraweeView
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.ConfigUtils
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.connect.tv.presenters.details.InfoRowContainerView
import com.symerex.client.util.StringUtils

class EpisodePresenter(
    activity: FragmentActivity,
    tvRecordButtonPresenter: SessionState,
    actionListener: ActionListener,
    playbackEnabled: Boolean
) : ContentRowPresenter<EpisodeContent, EpisodePresenter.EpisodeViewHolder>(
    activity,
    tvRecordButtonPresenter, R.layout.full_width_details_overview, actionListener, playbackEnabled
) {
    /**
     * Kept per presenter and reused for every row in logRowView.
     */
    private val actionBinder = InfoBinder()
    /**
     * Resolved once at construction; supplies the watch label and the season and episode words for
     * accessibility text.
     */
    private val resourceProvider: LocalizedStrings = AppManager.dependencies.getLocalizedStrings()
    override fun createViewHolder(parent: View): RowPresenter.ViewHolder {
        return EpisodeViewHolder(parent)
    }

    override fun bindViewHolder(vh: EpisodeViewHolder, content: EpisodeContent) {
        // Throws if the content has no episode; both branches below rely on it being set.
        val episode = content.episode!!
        val isRecording = episode.isRecording
        val primaryButton = vh.primaryButton
        val watchButton = vh.watchButton
        val thumbnailImageView = vh.thumbnailView
        // A recorded episode gets only the play buttons and a hidden watch button: this path binds
        // no record button, focus wrapping, content descriptions or provider icons, so those views
        // are left untouched.
        if (isRecording) {
            bindPlayButtons(primaryButton, thumbnailImageView, content)
            watchButton.visibility = View.GONE
            linkVisibleViews(
                vh.primaryButton,
                thumbnailImageView,
                vh.recordButton,
                vh.watchButton
            )
        } else {
            bindPlayButtons(primaryButton, thumbnailImageView, content)
            watchButton.visibility = View.VISIBLE
            watchButton.text = resourceProvider.resolveString(R.string.watch)
            // The click goes to EpgClickListener with this presenter, the content, the view holder
            // and the code 2.
            watchButton.setOnClickListener(
                EpgClickListener(
                    this,
                    content,
                    vh,
                    2
                )
            )
            val episodeData = content.episode!!
            // One callback, built with code 8, is shared by the record button and the info row so
            // both report through the same path.
            val actionCallback = DetailsActionCallback(this, vh, content, 8)
            // Mode 1 when playback is enabled on this presenter, otherwise 2; passed to the record
            // presenter as is.
            val playActionMode = if (playbackEnabled) 1 else 2
            val recordButton = vh.recordButton
            tvRecordPresenter.bindWithDefaults(
                recordButton,
                episodeData,
                playActionMode,
                actionCallback
            )
            tvRecordPresenter.bindInfoRow(vh.infoRowContainer, episodeData, actionCallback)
            linkVisibleViews(
                vh.primaryButton,
                thumbnailImageView,
                vh.recordButton,
                vh.watchButton
            )
            // Wraps focus on the same four views that were linked above.
            wrapFocusHandlers(
                primaryButton,
                thumbnailImageView,
                watchButton,
                recordButton
            )
            // Runs after the watch label is set above, since each description starts with the
            // button's current text.
            setContentDescriptions(primaryButton, episode)
            setContentDescriptions(recordButton, episode)
            setContentDescriptions(watchButton, episode)
            // When neither lineup flag holds, the details layout and label are left as they are.
            if (LineupUtils.isLineupEnabled() || ConfigUtils.isLineupForced()) {
                val dataSource = LineupUtils.getProviders(
                    content.episode
                ).toMutableList()
                // Only filtered providers count; an empty result hides both the provider layout
                // and the label.
                val serviceInfoList = DetailsListUtils.filterProviders(dataSource)
                val noSources = serviceInfoList.isEmpty()
                val certificateView = vh.labelText
                val detailsLayout = vh.detailsLayout
                if (noSources) {
                    detailsLayout.visibility = View.GONE
                    certificateView.visibility = View.GONE
                } else {
                    detailsLayout.visibility = View.VISIBLE
                    certificateView.visibility = View.VISIBLE
                    val context: Context = vh.view.context
                    populateProviderIcons(
                        content, serviceInfoList, vh.watchButton, vh.detailsLayout,
                        context
                    )
                    // Checked after bindPlayButtons has run, so the label follows the primary
                    // button's visibility for this content.
                    val isPrimaryVisible = primaryButton.visibility == View.VISIBLE
                    certificateView.text = getRecordLabel(isPrimaryVisible)
                }
            }
        }
    }

    /**
     * Builds spoken text from the button label, series name and title. With both season and
     * episode tokens, for example season 2 and episode 5, the pieces are the label, the series
     * name, the lowercased season word followed directly by 2, the episode word followed directly
     * by 5, and the title. Without both tokens, the title is dropped when it equals the series
     * name so it is not read twice; otherwise label, series name and title are joined.
     */
    fun setContentDescriptions(button: AnimatedButton, content: ContentData) {
        val season = TokenTranslationMaps.formatContentToken(content, "season_num")
        val episode = TokenTranslationMaps.formatContentToken(content, "episode_num")
        if (StringUtils.isNotEmpty(season) && StringUtils.isNotEmpty(episode)) {
            button.contentDescription = StringUtils.join(
                button.text, content.seriesName,
                resourceProvider.resolveString(R.string.season).lowercase() + season,
                resourceProvider.resolveString(R.string.episode) + episode,
                TokenTranslationMaps.formatContentToken(
                    content,
                    "title"
                )
            )
        } else if (content.seriesName == TokenTranslationMaps.formatContentToken(content, "title")) {
            button.contentDescription = StringUtils.join(button.text, content.seriesName)
        } else {
            button.contentDescription = StringUtils.join(
                button.text, content.seriesName,
                TokenTranslationMaps.formatContentToken(content, "title")
            )
        }
    }

    /**
     * Logging runs only with playback enabled: the content context gets the episode, possibly
     * null, and the scheduled-recording status is false when there is none. The two binders run on
     * every call, whatever the flag.
     */
    override fun logRowView(vh: EpisodeViewHolder, content: EpisodeContent) {
        if (playbackEnabled) {
            val data = content.episode
            EventLogger.getInstance().contentContext.updateContentData(data)
            if (data != null) {
                val eventContext: EventContext = EventLogger.getInstance().eventContext
                eventContext.setIsScheduledRecordingStatus(RecordingUtils.isScheduledRecording(data))
            } else {
                EventLogger.getInstance().eventContext.setIsScheduledRecordingStatus(false)
            }
            EventLogger.getInstance().logScreen(InfoModule("InfoModule/Episode"))
        }
        actionBinder.bind(vh, content)
        InfoBinder.bindCommon(vh, content)
    }

    /**
     * Each property is filled from the inflated view in init; a property of non-null type whose id
     * is missing from the layout fails with a NullPointerException when the holder is built.
     */
    class EpisodeViewHolder(v: View) : RowPresenter.ViewHolder(v), InfoViews, PlaybackHeaderContainer {
        val infoRowContainer: InfoRowContainerView
        override val posterImage: ImageView
        override val titleView: TextView
        override val subtitleView: TextView?
        override val descriptionView: TextView
        override val durationView: TextView?
        override val statusIcon: ImageView
        val rightIcon: ImageView
        override val infoTextView: TextView
        val primaryButton: AnimatedButton
        val thumbnailView: AnimatedSimpleDraweeView
        val recordButton: AnimatedButton
        val watchButton: AnimatedButton
        override val selectionView: View
        override val progressBar: ProgressBar
        override val actionContainer: ViewGroup
        override val container: ViewGroup
        /**
         * This row has no secondary or extra text view; both always read null.
         */
        override val secondaryView: TextView?
            get() = null
        override val extraView: TextView?
            get() = null
        val detailsLayout: LinearLayout
        val labelText: LocalizedTextView
        /**
         * Computed on each read from the landscape medium dimension resources, in pixels.
         */
        override val imageSize: ImageSize
            get() {
                val res = posterImage.resources
                val width =
                    res.getDimensionPixelSize(R.dimen.info_view_landscape_medium_image_width)
                val height =
                    res.getDimensionPixelSize(R.dimen.info_view_landscape_medium_image_height)
                return ImageSize(width, height)
            }
        /**
         * Created with the view holder, one per row view.
         */
        override val controls: InlinePlayerHelper = InlinePlayerHelper()

        init {
            infoRowContainer = v.findViewById(R.id.info_row_container)
            posterImage = v.findViewById(R.id.image)
            titleView = v.findViewById(R.id.title)
            subtitleView = v.findViewById(R.id.subtitle)
            descriptionView = v.findViewById(R.id.description)
            durationView = v.findViewById(R.id.length)
            statusIcon = v.findViewById(R.id.imgApproved)
            rightIcon = v.findViewById(R.id.right_icon)
            infoTextView = v.findViewById(R.id.label)
            primaryButton = v.findViewById(R.id.button_play)
            thumbnailView = v.findViewById(R.id.thumbnail)
            recordButton = v.findViewById(R.id.button_record)
            watchButton = v.findViewById(R.id.button_watch)
            selectionView = v.findViewById(R.id.selection)
            progressBar = v.findViewById(R.id.progress_bar)
            actionContainer = v.findViewById(R.id.action_container)
            container = v.findViewById(R.id.container)
            detailsLayout = v.findViewById(R.id.details_layout)
            labelText = v.findViewById(R.id.certificate_label)
        }

        /**
         * The inline player of this row ([controls]): while its playback subscription is live the
         * status icon stands in for the right icon and the actions (alert.ActionDispatcher).
         */
        val highlightHelper: InlinePlayerHelper
            get() = controls
    }

    /** The row is shown again (after a recording action): its screen log and recording status ([logRowView]). */
    fun onShowItem(vh: EpisodeViewHolder, content: EpisodeContent) = logRowView(vh, content)
}
