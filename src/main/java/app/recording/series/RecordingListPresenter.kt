/*
 * Binds recording and program entries into leanback rows whose title, subtitle, times, buttons,
 * focus order, accessibility text, poster and badges depend on the integer mode field.
 * createRowViewHolder inflates a fixed-width row, and RecordingViewHolder looks up its views once.
 * onBindRowViewHolder fills them for each item: it first runs a per-mode block, then applies
 * do-not-delete rules that override some of that block's button visibility. A single
 * SeriesOptionsClickListener per bind handles every button, and onRowViewSelected moves focus to a
 * mode-specific button. Both methods read mode, so it should hold its final value before rows are
 * bound.
 */
package app.recording.series

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.leanback.widget.RowPresenter
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.presenters.BadgeView
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsClickListener
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImageTextListener
import com.symerex.client.connect.core.util.TimeFormatter
import com.symerex.client.connect.core.util.metadata.TemplateFormatter
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.tv.focus.FocusChangeHandler
import app.disk.LocalizedStrings
import app.lineup.ForwardingCallback
import app.summary.RecordingSummary
import app.tv.filter.ContentItem
import app.tv.filter.ContentRowItem
import badge.BadgeBinder

/**
 * The four collaborators are stored as properties and exposed again through the getters at the end
 * of the class. The presenter itself is handed to each row's click and focus listeners.
 */
class RecordingListPresenter(val clickHandler: BrowseController,
                             val actionHandler: TvControllerFragment,
                             val itemBinder: RecordingProvider,
                             val recordingOptions: RecordingResultCallback) : RowPresenter() {
    /**
     * Drives every bind and selection. 3, the default, sets only the top title and skips the
     * per-mode button setup. 2, 4 and 5 each configure their own buttons, and 1 only wires focus.
     * Any value other than 3, 4 and 5 hides the top title view.
     */
    @JvmField var mode = 3
    var resourceCache: ForwardingCallback? = null
    /**
     * Supplies the mode 5 button labels; the mode 3 description resolves its string through the
     * same dependency directly.
     */
    var strings: LocalizedStrings = AppManager.getDependencies().localizedStrings

    /**
     * Inflates one row per call, forcing its width to the episode card dimension and its height to
     * fill the parent.
     */
    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val inflater = parent.context.getSystemService(Context.
        LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.episode_recording_list_item, parent, false)

        v.layoutParams = ViewGroup.LayoutParams(
                (v.resources.getDimension(R.dimen.recording_episode_card_width)).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)

        // Only the left padding is replaced by the list padding; the other sides keep the inflated
        // layout's values.
        val paddingStart = (v.resources.getDimension(R.dimen.recording_liststyle_padding_fulllist)).toInt()
        v.setPadding(paddingStart, v.paddingTop, v.paddingRight, v.paddingBottom)

        // Create a new view...
        return RecordingViewHolder(v)
    }

    /**
     * The holder is reused across items. Each bind must therefore set every view whose state
     * differs by item, or values from the previous item remain.
     */
    override fun onBindRowViewHolder(viewHolder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(viewHolder, item)

        // get a reference to our holder...
        val holder = viewHolder as RecordingViewHolder
        // A ContentItem supplies both the content and its recording. Any other item must be a
        // ContentRowItem, or the cast throws ClassCastException. In that case recording stays
        // null, so the title, times and status below depend on the program.
        var content: ContentData
        var recording: Recording? = null
        if (item is ContentItem) {
            content = item.content
            recording = content.recording
        } else {
            content = (item as ContentRowItem).content
        }

        val program = content.program
        val title: String?
        val subTitle: String?
        val playButton = holder.playButton

        // Movies take their title from the recording, then the program, then empty, with the
        // program year as subtitle and the play button hidden. Other content takes the series name
        // in the same order, uses a season-and-episode plus title subtitle, and shows the play
        // button.
        if (ContentData.ContentType.MOVIE == content.contentType) {
            if (recording != null) {
                title = recording.name
            } else if (program != null) {
                title = program.name
            } else {
                title = ""
            }
            subTitle = if (program != null) program.year else ""
            playButton.visibility = View.GONE
        } else {
            val nameText = if (recording != null) {
                recording.series_name
            } else if (program != null) {
                program.series_name
            } else {
                ""
            }

            subTitle = TemplateFormatter.format(content, "{season_and_episode} - {title}")
            playButton.visibility = View.VISIBLE
            title = nameText
        }

        val mode = this.mode
        val editButton = holder.editButton
        val episodeList = holder.detailsText
        val seriesOptionsButton = holder.seriesButton
        val reminderButton = holder.reminderButton
        val unwatchButton = holder.unwatchButton
        val recordButton = holder.recordButton
        val nameTextView = holder.titleText
        val listingButton = holder.seasonButton
        val recordingOptionsButton = holder.recordingButton
        val deleteButton = holder.deleteButton
        val programButton = holder.primaryButton
        val separationLine = holder.divider
        // Mode 3 writes only the top title; the entire branch below, including every focus link,
        // is skipped for it.
        if (mode == 3) {
            nameTextView.text = title
            nameTextView.visibility = View.VISIBLE
        } else {
            when (mode) {
                4 -> {
                    nameTextView.visibility = View.VISIBLE
                    val contentTitle = ClientUtils.buildTitleText(content)
                    // The suffix is the formatted year for ids containing "movies", and the
                    // season-and-episode template otherwise. For example, title "News" with suffix
                    // "2019" gives "News - 2019". An empty suffix, or one equal to the title
                    // ignoring case, leaves just "News".
                    val year = if (content.id != null && content.id.contains("movies")) TemplateFormatter.format(content, "{year}") else TemplateFormatter.format(content, "{season_and_episode} - {title}")

                    if (year.isNotEmpty() && !year.equals(contentTitle, true)) {
                        nameTextView.text = "$contentTitle - $year"
                    } else {
                        nameTextView.text = contentTitle
                    }
                    episodeList.visibility = View.GONE
                }
                // Mode 5 shows the movie title for movies and the episode subtitle otherwise, and
                // hides the separate details line.
                5 -> {
                    if (ContentData.ContentType.MOVIE == content.contentType) {
                        nameTextView.text = title
                    } else {
                        nameTextView.text = subTitle
                    }
                    episodeList.visibility = View.GONE
                }
                else -> {
                    nameTextView.visibility = View.GONE
                }
            }

            // This line sits inside the non-3 branch, so every mode except 3 gets this text style.
            episodeList.setTextAppearance(holder.view.context, R.style.LinePrimary)
            when (this.mode) {
                2 -> {
                    // Record shows when the content can play in the home. Delete shows only when
                    // there is no series recording and the summary reports recording. Play shows
                    // only when the summary reports scheduled.
                    val summary = RecordingSummary(content, RecordingManager)
                    recordButton.visibility = if (MediaPlaybackHelper.canPlayContentInHome(content)) View.VISIBLE else View.GONE
                    deleteButton.visibility = if (!RecordingUtils.hasSeriesRecording(content) && summary.isRecording) {
                        if (!RecordingUtils.hasSeriesRecording(content)) View.VISIBLE else View.GONE
                    } else View.GONE
                    val scheduled = summary.isScheduled
                    playButton.visibility = if (scheduled) View.VISIBLE else View.GONE
                    // When both delete and play show, they are linked horizontally. When delete is
                    // hidden, play links straight back to the primary button, so left and right
                    // move between the buttons that are shown.
                    if (deleteButton.visibility == View.VISIBLE && playButton.visibility == View.VISIBLE) {
                        deleteButton.nextFocusRightId = playButton.id
                        deleteButton.nextFocusLeftId = programButton.id
                        playButton.nextFocusLeftId = deleteButton.id
                    } else if (deleteButton.visibility == View.GONE && playButton.visibility == View.VISIBLE) {
                        playButton.nextFocusLeftId = programButton.id
                    }
                    listingButton.visibility = View.GONE
                    programButton.nextFocusLeftId = recordButton.id
                    editButton.visibility = View.GONE
                    seriesOptionsButton.visibility = View.GONE
                    holder.badgeText.visibility = View.GONE
                    val showRecording = summary.isArchivable
                    recordingOptionsButton.visibility = if (showRecording) View.VISIBLE else View.GONE
                    // The primary button's right neighbour is redirected only when the options
                    // button shows; otherwise its earlier target stays.
                    if (recordingOptionsButton.visibility == View.VISIBLE) {
                        programButton.nextFocusRightId = recordingOptionsButton.id
                    }
                }
                4 -> {
                    // The recording comes from the content first, then from storage by the program
                    // id. With neither a program nor a recording, the bind throws
                    // IllegalStateException.
                    val recordingContent = content.recording
                                ?: if (program != null) {
                                    RecordingManager.recordingStorage.findRecordingById(program.id)
                                } else {
                                    null
                                }

                    if (program == null && recordingContent == null) {
                        throw IllegalStateException("Program and Recording unavailable!: $content")
                    }

                    recordButton.visibility = if (MediaPlaybackHelper.canPlayContentInHome(content)) View.VISIBLE else View.GONE
                    programButton.nextFocusLeftId = recordButton.id
                    recordingOptionsButton.visibility = View.GONE
                    listingButton.visibility = View.GONE
                    playButton.visibility = View.GONE
                    deleteButton.visibility = View.GONE
                    // This VISIBLE does not last: the do-not-delete check after the mode block
                    // sets the unwatch visibility again.
                    unwatchButton.visibility = View.VISIBLE
                    separationLine.visibility = View.GONE
                }
                1 -> {
                    // Mode 1 changes no visibility; it only chains the primary, season and play
                    // buttons from left to right.
                    programButton.nextFocusRightId = listingButton.id
                    listingButton.nextFocusLeftId = programButton.id
                    listingButton.nextFocusRightId = playButton.id
                    playButton.nextFocusLeftId = listingButton.id
                }
                5 -> {
                    // Mode 5 relabels the edit and series buttons as cancel and manage from
                    // localized strings and hides the recording actions. Focus left of the primary
                    // button goes to series options.
                    editButton.visibility = View.VISIBLE
                    editButton.text = strings.resolveString(R.string.pvr_scheduler_cancel)
                    seriesOptionsButton.visibility = View.VISIBLE
                    seriesOptionsButton.text = strings.resolveString(R.string.pvr_scheduler_manage)
                    programButton.nextFocusLeftId = seriesOptionsButton.id
                    programButton.nextFocusRightId = recordingOptionsButton.id
                    recordButton.visibility = View.GONE
                    deleteButton.visibility = View.GONE
                    playButton.visibility = View.GONE
                    recordingOptionsButton.visibility = View.GONE
                    listingButton.visibility = View.GONE
                    unwatchButton.visibility = View.GONE
                    reminderButton.visibility = View.GONE
                    separationLine.visibility = View.GONE
                }
            }
        }

        // Both do-not-delete buttons are decided here, after the mode block, so these values
        // override whatever the mode set, and mode 5 always hides both. The first button shows
        // when the content can be marked. The second button and the saved-time text show when the
        // recording is already marked.
        val deletable = RecordingUtils.canMarkDoNotDelete(content) && this.mode != 5
        reminderButton.visibility = if (deletable) View.VISIBLE else View.GONE

        val protectedFromDeletion = RecordingUtils.isDoNotDelete(recording) && this.mode != 5
        unwatchButton.visibility = if (protectedFromDeletion) View.VISIBLE else View.GONE

        holder.expiryText.visibility = if (protectedFromDeletion) View.VISIBLE else View.GONE

        if (protectedFromDeletion) {
            // The saved-time text is written only when shown; otherwise the hidden view keeps text
            // from an earlier bind.
            holder.expiryText.text = RecordingUtils.getSavedTimeMessage(recording)
        }

        // In mode 2 the options button leads right to the mark button whenever that button shows.
        if (reminderButton.visibility == View.VISIBLE && this.mode == 2) {
            recordingOptionsButton.nextFocusRightId = reminderButton.id
            reminderButton.nextFocusLeftId = recordingOptionsButton.id
        }

        // In modes 2 and 4, a visible unwatch button becomes the primary button's right neighbour,
        // replacing any target set earlier in this bind.
        if (unwatchButton.visibility == View.VISIBLE) {
            if (this.mode == 2 || this.mode == 4) {
                programButton.nextFocusRightId = unwatchButton.id
                unwatchButton.nextFocusLeftId = programButton.id
            }
        }

        val titleView = holder.nameText
        // The nameText view shows the title in every mode.
        titleView.text = title
        titleView.visibility = View.VISIBLE

        episodeList.text = subTitle
        // Program times take precedence over recording times. Both are seconds and become
        // milliseconds, so 3600 becomes 3_600_000. When program is null, the recording must be
        // non-null or the !! throws.
        val startTime = (if (program != null) program.start_time else recording!!.start_time) * 1000L
        val endTime = (if (program != null) program.end_time else recording!!.end_time) * 1000L

        // The broadcast date and time
        var listingText = TimeFormatter.formatRange(startTime, endTime)
        val timeText = holder.timeText
        // Add the recording expiration time beside the program times
        if (this.mode == 2 && recording != null && RecordingUtils.isRecorded(recording)
                && recording.expiry_time != 0L
                && (!ClientUtils.isDndTaggingEnabled() || !protectedFromDeletion)) {
            // Reached only in mode 2, for a recorded item with a nonzero expiry, and when
            // do-not-delete tagging is off or the recording is not protected.
            val expirationTimeString = TokenTranslationMaps.formatContentToken(
                    content, "recording_expiration_time")

            listingText = listingText + " " + expirationTimeString

            val listingSpannableString = SpannableString(listingText)
            // The span covers the appended token. With a 14-character range, the joining space
            // puts its start at index 15, and it ends at 15 plus the token's length.
            val startIndex = listingText.indexOf(expirationTimeString)
            val endIndex = startIndex + expirationTimeString.length

            // turn expiration time red if less than three days till expiration
            if (TimeUtils.daysUntil(recording.expiry_time * 1000L) < 3) {
                // Red is added only when fewer than three days remain, so 2 days is red and 3 is
                // not. Italic is applied in every case.
                val textColor = ClientUtils.getColorCompat(timeText.context, R.color.red)
                val colorSpan = ForegroundColorSpan(textColor)
                listingSpannableString.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val italicStyle = StyleSpan(Typeface.ITALIC)
            listingSpannableString.setSpan(italicStyle, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The SPANNABLE buffer keeps the spans on the view; the other branch sets plain text,
            // which drops spans left by a previous bind.
            timeText.setText(listingSpannableString, TextView.BufferType.SPANNABLE)
        } else {
            timeText.text = listingText
        }

        val programDesc: String?
        if (this.mode == 3) {
            // In mode 3 the row description is the title plus the localized series label, and the
            // primary button reads its own text, the title, the subtitle and the displayed time.
            // Other modes use the button text and the subtitle.
            programDesc = StringUtils.join(title, AppManager.getDependencies().localizedStrings.resolveString(R.string.top_series))
            val buttonText = programButton.text
            val timeDesc = timeText.text
            programButton.contentDescription = StringUtils.join(buttonText, title, subTitle, timeDesc)
        } else {
            programButton.contentDescription = StringUtils.join(programButton.text, subTitle)
            programDesc = subTitle
        }

        // The status marker stays invisible unless the recording is discontinued
        val isDiscontinued = RecordingUtils.isDiscontinuity(recording)
        // INVISIBLE rather than GONE keeps the marker's space in the layout whether or not it
        // shows.
        holder.statusText.visibility = if (isDiscontinued) View.VISIBLE else View.INVISIBLE

        // Discontinued recordings append the marker's text to the description shared by the action
        // buttons below.
        var recordingText = programDesc
        if (isDiscontinued) {
            recordingText = StringUtils.join(recordingText, holder.statusText.text.toString())
        }

        // Each action button's accessibility description is its own label followed by the shared
        // description. Buttons hidden in this mode get one too.
        val playLabel = StringUtils.join(recordButton.text, recordingText)
        recordButton.contentDescription = playLabel
        val recordDesc = StringUtils.join(recordingOptionsButton.text, recordingText)
        recordingOptionsButton.contentDescription = recordDesc
        val deleteDesc = StringUtils.join(deleteButton.text, recordingText)
        deleteButton.contentDescription = deleteDesc
        val playDesc = StringUtils.join(listingButton.text, recordingText)
        listingButton.contentDescription = playDesc
        val cancelDesc = StringUtils.join(playButton.text, recordingText)
        playButton.contentDescription = cancelDesc

        // The poster is requested at the default wallpaper size and aspect, with a listener tied
        // to the nameText view.
        val imageBuilder = FrescoImage.Builder(holder.poster)
        imageBuilder.setContent(content)
        imageBuilder.tag = "episode_recording_list_item"
        imageBuilder.setDimensionsPx(R.dimen.default_wallpaper_width, R.dimen.default_wallpaper_height)
        imageBuilder.imageId = content.imageId
        imageBuilder.imageUrl = content.imageUrl
        imageBuilder.aspect = FrescoImage.ImageAspect.WALLPAPER
        imageBuilder.listener = ImageTextListener(holder.nameText, false)
        imageBuilder.load()

        // One listener built from this presenter, the holder and the current content handles every
        // button. Each bind sets a new one, replacing the previous item's.
        val optionsListener = SeriesOptionsClickListener(this, holder, content, 2)

        recordButton.setOnClickListener(optionsListener)
        programButton.setOnClickListener(optionsListener)
        recordingOptionsButton.setOnClickListener(optionsListener)
        deleteButton.setOnClickListener(optionsListener)
        listingButton.setOnClickListener(optionsListener)
        playButton.setOnClickListener(optionsListener)
        reminderButton.setOnClickListener(optionsListener)
        unwatchButton.setOnClickListener(optionsListener)
        editButton.setOnClickListener(optionsListener)
        seriesOptionsButton.setOnClickListener(optionsListener)

        // Focus changes on the image container go to a handler holding this presenter and holder.
        val focusChangeListener = FocusChangeHandler(this, holder, 3)
        holder.container.setOnFocusChangeListener(focusChangeListener)

        val badgeBinder = BadgeBinder()
        // The disposable returned by the badge binding is stored on the badge view, replacing the
        // reference from the previous bind.
        holder.badgeView.badgeUpdateDisposable = badgeBinder.bindBadges(holder.badgeView, null, content, true, holder.view, false, true, false)
    }

    override fun onRowViewSelected(holder: RowPresenter.ViewHolder?, selected: Boolean) {
        // Returns early when the user state reports entitled, so focus moves only otherwise. A
        // newly selected row then focuses record in mode 2 if it shows, edit in mode 5, and record
        // in mode 4. Every other case focuses the primary button, including mode 2 with record
        // hidden.
        super.onRowViewSelected(holder, selected)
        if (AppManager.getDependencyProvider().userState.entitled)
            return
        if (selected) {
            if (mode == 2 && (holder as RecordingViewHolder).recordButton.visibility == View.VISIBLE) {
                holder.recordButton.requestFocus()
            } else if (mode == 5) {
                (holder as RecordingViewHolder).editButton.requestFocus()
            } else if (mode == 4) {
                (holder as RecordingViewHolder).recordButton.requestFocus()
            } else {
                (holder as RecordingViewHolder).primaryButton.requestFocus()
            }
        }
    }

    /**
     * Looks up every row view once at creation, so each bind only sets properties on the cached
     * references.
     */
    class RecordingViewHolder(v: View) : RowPresenter.ViewHolder(v) {
        val poster: SimpleDraweeView = v.findViewById(R.id.episode_recording_image)
        val titleText: TextView = v.findViewById(R.id.episode_recording_title)
        val detailsText: TextView = v.findViewById(R.id.episode_recording_list)
        val timeText: TextView = v.findViewById(R.id.episode_recording_time)
        val nameText: TextView = v.findViewById(R.id.ecpisode_badge_text)
        val seasonButton: AnimatedButton = v.findViewById(R.id.episode_season_button)
        val playButton: AnimatedButton = v.findViewById(R.id.episode_play_button)
        val primaryButton: AnimatedButton = v.findViewById(R.id.episode_primary_button)
        val recordButton: AnimatedButton = v.findViewById(R.id.episode_record_button)
        val recordingButton: AnimatedButton = v.findViewById(R.id.episode_options_button)
        val deleteButton: AnimatedButton = v.findViewById(R.id.episode_delete_button)
        val editButton: AnimatedButton = v.findViewById(R.id.episode_edit_button)
        val seriesButton: AnimatedButton = v.findViewById(R.id.series_options_button)
        val reminderButton: AnimatedButton = v.findViewById(R.id.episode_remind_button)
        val unwatchButton: AnimatedButton = v.findViewById(R.id.episode_unwatched_button)
        val container: RelativeLayout = v.findViewById(R.id.recording_list_item_image_container)
        val statusText: TextView = v.findViewById(R.id.episode_recording_status)
        val badgeText = v.findViewById<TextView>(R.id.episode_badge_text)
        val removeButtonLayout: RelativeLayout = v.findViewById(R.id.episode_remove_button_parent)
        val expiryText: TextView = v.findViewById(R.id.episode_saved_text)
        val divider: View = v.findViewById(R.id.recording_list_item_divider)
        val badgeView = v.findViewById<BadgeView>(R.id.episode_badge_image)

        /** The row buttons under SeriesOptionsClickListener's names: options, episodes (season) and, in series mode, cancel-series (edit). */
        val optionsButton: AnimatedButton get() = recordingButton
        val episodesButton: AnimatedButton get() = seasonButton
        val cancelSeriesButton: AnimatedButton get() = editButton
        /** Buttons the listener handles that this row's layout does not hold (null then). */
        val stopButton: View? = v.findViewById(R.id.episode_stop_button)
        val cancelButton: View? = v.findViewById(R.id.episode_cancel_button)
        val resetButton: View? = v.findViewById(R.id.episode_reset_button)
        val retryButton: View? = v.findViewById(R.id.episode_retry_button)
    }
    /** The browse controller the rows open content on (SeriesOptionsClickListener). */
    val browseController: BrowseController
        get() = clickHandler

    /** The TV controller screen the rows' playback and recording actions go through. */
    val activity: TvControllerFragment
        get() = actionHandler

    /** The callback the rows' recording actions report to. */
    val resultCallback: RecordingResultCallback
        get() = recordingOptions

    /** Retry callback of a series cancellation (none unless a caller sets one). */
    var seriesOptionsCallback: com.symerex.client.connect.core.recording.RetryCallback? = null
}
