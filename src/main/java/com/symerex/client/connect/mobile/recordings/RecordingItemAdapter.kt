/*
 * Binds MovieContent items to recording cards in a list. onCreateViewHolder inflates a card and
 * stores its child views in a ViewHolder, and bindViewHolder fills them for each item. Binding
 * loads the poster, writes a title and a time-range subtitle (with an optional expiry note), and
 * sets the badge and status texts and the click listeners. The final step builds an accessibility
 * description from the text already bound. seasonEpisodeMode is fixed for each adapter and decides
 * the title format, whether the select area shows, and which view gets the description.
 */
package com.symerex.client.connect.mobile.recordings

import android.app.Activity
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import badge.BadgeBinder
import app.binders.CardBinder
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.presenters.BadgeView
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.TimeFormatter
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.connect.mobile.R
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.ui.handlers.ActionClickListener
import app.ui.handlers.ButtonClickListener
import modules.ItemPresenter as ItemAdapter
import modules.ModuleCallbacks
import app.series.MovieContent

/**
 * seasonEpisodeMode is read in three places in bindViewHolder: title, description target and
 * select-area visibility.
 */
class RecordingItemAdapter(private val seasonEpisodeMode: Boolean) : ItemAdapter {
    var callback: ModuleCallbacks? = null

    override fun getItemViewType(): Int {
        throw NullPointerException()
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_recording_card_item, parent, false
        )
        // Every ViewHolder field is lateinit and assigned here before return, so bindViewHolder
        // can read any of them.
        val viewHolder = ViewHolder(view)
        viewHolder.container = view.findViewById(R.id.container)
        viewHolder.poster = view.findViewById(R.id.poster)
        viewHolder.title = view.findViewById(R.id.title)
        viewHolder.clickArea = view.findViewById(R.id.click_area)
        viewHolder.selectArea = view.findViewById(R.id.select_area)
        viewHolder.subtitle = view.findViewById(R.id.subtitle)
        viewHolder.selectedIndicator = view.findViewById(R.id.selected_indicator)
        viewHolder.badge = view.findViewById(R.id.badge)
        viewHolder.statusText = view.findViewById(R.id.recording_status_text)
        viewHolder.menuButton = view.findViewById(R.id.recording_menu_button)
        viewHolder.description = view.findViewById(R.id.recording_discontinued_text)
        viewHolder.durationText = view.findViewById(R.id.duration)
        return viewHolder
    }

    override fun onViewAttached(holder: RecyclerView.ViewHolder) {
        val vh = holder as ViewHolder
    }

    override fun onViewDetached(holder: RecyclerView.ViewHolder) {
        val vh = holder as ViewHolder
    }

    override fun bindViewHolder(obj: Any?, holder: RecyclerView.ViewHolder, activity: Activity?, cardBinder: CardBinder?) {
        // obj must be a MovieContent with a non-null movie; the cast and the later !! throw
        // otherwise.
        val content = obj as MovieContent

        val vh = holder as ViewHolder
        val poster = vh.poster
        val imageBuilder = FrescoImage.Builder(poster)
        imageBuilder.setImageType(2)
        imageBuilder.setFromContent(content.movie!!, "poster", false)
        imageBuilder.aspect = FrescoImage.ImageAspect.LANDSCAPE
        imageBuilder.load()
        // The program id becomes the container's description only when announcements are off and a
        // program exists; otherwise this bind leaves the container's description as it was.
        if (!AppManager.dependencyProvider.getAccessibilityHelper().isAnnouncementEnabled()) {
            val contentData = content.movie!!
            val programData = contentData.program
            if (programData != null) {
                val id = programData.id
                vh.container.contentDescription = id
            }
        }
        val contentData = content.movie!!
        val title = vh.title
        // In season mode a non-empty token X and title Y give "X Y"; an empty token gives just Y.
        if (seasonEpisodeMode) {
            val seasonAndEpisodeToken = TokenTranslationMaps.formatContentToken(contentData, "season_and_episode")
            if (StringUtils.isNotEmpty(seasonAndEpisodeToken)) {
                title.text = seasonAndEpisodeToken + ' ' + contentData.title
            } else {
                title.text = contentData.title
            }
        } else {
            // Falls back from recording name to program name to an empty string.
            val recordingTitle = contentData.recording?.name ?: (contentData.program?.name ?: "")
            title.text = recordingTitle
        }
        val recording = contentData.recording
        val programData = contentData.program
        val startTime: Long
        val endTime: Long
        // Program times win over recording times; seconds become milliseconds for the formatter,
        // so 90 becomes 90000.
        if (programData != null) {
            startTime = programData.start_time * 1000
            endTime = programData.end_time * 1000
        } else {
            // The bare !! smart-casts recording for the next two lines and throws when both
            // program and recording are missing.
            recording!!
            startTime = recording.start_time * 1000
            endTime = recording.end_time * 1000
        }
        var text = TimeFormatter.formatTimeRange(startTime, endTime)
        // A missing recording counts as not recorded.
        val isRecording = recording != null && RecordingUtils.isRecorded(recording)
        val subtitle = vh.subtitle
        // Expiring recordings show the expiration time in italics, highlighted when less than 3 days remain
        if (isRecording && recording?.expiry_time != 0L && !(recording?.do_not_delete ?: false) && !(recording?.delete_on_hold ?: false)) {
            val expirationTimeString = TokenTranslationMaps.formatContentToken(contentData, "recording_expiration_time")
            text = text + " " + expirationTimeString
            val spannableString = SpannableString(text)
            // start and end bound the expiration text inside the combined string, so the spans
            // cover only that part.
            val start = text.indexOf(expirationTimeString)
            val end = start + expirationTimeString.length
            // Expiry seconds become milliseconds; 2 days left gives orange italics, 3 days gives
            // italics only.
            val daysUntilExpiration = TimeUtils.daysUntil(recording!!.expiry_time * 1000)
            if (daysUntilExpiration < 3) {
                val color = ClientUtils.getColorCompat(subtitle.context, R.color.orange)
                spannableString.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            spannableString.setSpan(StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // SPANNABLE keeps the colour and italic spans on the view.
            subtitle.setText(spannableString, TextView.BufferType.SPANNABLE)
        } else {
            subtitle.text = text
        }

        // The select area gets ActionClickListener, while the card area and the menu button share
        // one ButtonClickListener; all are built with the recording kind, this adapter and
        // contentData.
        val select = ActionClickListener(ActionClickListener.KIND_RECORDING, this, contentData)
        val selectArea = vh.selectArea
        selectArea.setOnClickListener(select)

        val cardAction = ButtonClickListener(ButtonClickListener.KIND_RECORDING, this, contentData)
        vh.clickArea.setOnClickListener(cardAction)
        vh.menuButton.setOnClickListener(cardAction)

        val isMobile = AppManager.isMobile()
        val selectedIndicator = vh.selectedIndicator
        // The selection indicator is shown only on mobile.
        selectedIndicator.visibility = if (isMobile) View.VISIBLE else View.GONE

        val statusText = vh.statusText
        // The status text is shown only for a recording with a discontinuity.
        statusText.visibility = if (RecordingUtils.isDiscontinuity(contentData.recording)) View.VISIBLE else View.GONE
        BadgeBinder.BadgeTextUpdater.setBadgeText(content.movie, vh.badge)

        val recordingIsWatched = RecordingUtils.isWatched(contentData.recording)
        val description = vh.description
        // This view is shown only when the recording is watched.
        description.visibility = if (recordingIsWatched) View.VISIBLE else View.GONE

        val isProtectedContent = RecordingUtils.isDoNotDelete(contentData.recording)
        val durationText = vh.durationText
        // For do-not-delete recordings this view shows the saved-time message, not a duration.
        if (isProtectedContent) {
            durationText.visibility = View.VISIBLE
            durationText.text = RecordingUtils.getSavedTimeMessage(contentData.recording)
        } else {
            durationText.visibility = View.GONE
        }

        // Built after the title, subtitle and status are set, so it reads their final text; a
        // hidden status adds an empty string.
        val contentDescription = StringUtils.join(
            title.text.toString(),
            subtitle.text.toString(),
            if (statusText.visibility != View.GONE) statusText.text.toString() else ""
        )
        /* If selection is hidden just add the contentDescription to the poster image */
        if (!seasonEpisodeMode) {
            // YES makes the poster announced on its own, since it carries the description.
            poster.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            poster.contentDescription = contentDescription
        } else {
            selectArea.contentDescription = contentDescription
        }
        // The accessibility branch above follows seasonEpisodeMode, the same rule that sets
        // this visibility, so the description goes to the view that is shown.
        selectArea.visibility = if (seasonEpisodeMode) View.VISIBLE else View.GONE
    }

    override fun isSticky(): Boolean {
        // Cards from this adapter are never sticky.
        return false
    }

    /**
     * Caches the card's child views, so binding needs no findViewById calls.
     */
    private class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var container: RelativeLayout
        lateinit var poster: SimpleDraweeView
        lateinit var title: TextView
        lateinit var clickArea: View
        lateinit var selectArea: View
        lateinit var subtitle: TextView
        lateinit var selectedIndicator: View
        lateinit var badge: BadgeView
        lateinit var statusText: TextView
        lateinit var menuButton: ImageButton
        lateinit var description: LocalizedTextView
        lateinit var durationText: TextView
    }
}
