/*
 * Fills the post-roll screen from a PostrollModel: inflateViewHolder builds the layout and
 * PostRollViewHolder looks up its views once, then bind sets titles, image, countdown and buttons,
 * and wires clicks to PostrollActions. Whether a next episode exists decides most of the layout:
 * without one the detail line, countdown and primary button are hidden. The countdown uses
 * ColoredCountdownText to render the remaining seconds inside a localized sentence with the number
 * in bold brand color, and PostRollCountdownListener to act when it ends.
 */
package com.symerex.client.connect.core.postroll

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingButtonBinder
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.core.util.UserPreferenceUtils
import com.symerex.client.connect.core.util.metadata.TemplateFormatter
import app.tv.details.ActionClickListener
import app.dispatch4.MultiCallback
import postroll.NextEpisodeClickListener
import postroll.PostrollActions
import postroll.PostrollModel

class PostRollBinder {
    fun inflateViewHolder(inflater: LayoutInflater, container: ViewGroup): PostRollViewHolder {
        val layout = inflater.inflate(R.layout.post_roll_layout, container, false) as ViewGroup
        return PostRollViewHolder(layout)
    }

    /**
     * Set by bind to the last bound holder.
     */
    private var viewHolder: PostRollViewHolder? = null

    fun bind(vh: PostRollViewHolder,
             model: PostrollModel,
             actions: PostrollActions,
             recordingButtonBinder: RecordingButtonBinder?
    ) {
        viewHolder = vh
        val nextCD = model.upcomingEpisode
        val curCD = model.currentEpisode
        // The title prefers the upcoming episode's and falls back to the current one, then to an
        // empty string when both are null.
        val title = nextCD?.title ?: curCD.title
        vh.titleView.text = title ?: ""
        vh.subtitleView.text = TemplateFormatter.format(curCD, "{season_and_episode} - {title}")
        if (model.hasNextEpisode()) {
            val nextEpisode = model.nextEpisode
            vh.detailView.text = TemplateFormatter.format(nextEpisode, "{season_and_episode} - {title}")
        } else {
            vh.detailView.visibility = View.GONE
        }

        // display image
        if (!AppManager.isFireTV()) {
            // With a next episode its image is used, otherwise the upcoming episode's; when
            // neither yields data the view's visibility is left as the layout sets it.
            val imageData = if (model.hasNextEpisode()) {
                model.nextEpisode?.let { UserPreferenceUtils.getImageData(it) }
            } else {
                nextCD?.let { UserPreferenceUtils.getImageData(it) }
            }
            if (imageData != null) {
                vh.imageView.visibility = View.VISIBLE
                FrescoImage.Builder(vh.imageView).apply {
                    setImage(imageData)
                    setImageType(1)
                }.load()
            }
        } else { // If TV Device, hide image view.
            vh.imageView.visibility = View.GONE
        }

        // configure countdown
        val countdownSecs = AppManager.dependencies.getClientConfig().getInt("post_roll_countdown_timer_secs")

        val countdownView = vh.countdownView
        // Three cases: no next episode hides the countdown and frees its space, a dismissed
        // post-roll keeps its space but hides it, and only otherwise does it run.
        if (!model.hasNextEpisode()) {
            countdownView.visibility = View.GONE
        } else if (model.dismissed) {
            countdownView.visibility = View.INVISIBLE
        } else {
            val strings = AppManager.dependencies.getLocalizedStrings()
            val textColor = countdownView.getResources().getColor(R.color.brand_primary)
            // The provider is set before setCountdownStart so the first shown value is already
            // formatted.
            countdownView.textProvider = ColoredCountdownText(textColor)
            countdownView.setCountdownStart(countdownSecs)
            countdownView.startCountdown()
            countdownView.listener = PostRollCountdownListener(countdownView, model, actions, strings)
        }

        // configure primary button
        val pb = vh.primaryButton
        if (model.hasNextEpisode()) {
            pb.visibility = View.VISIBLE
            pb.setOnClickListener(NextEpisodeClickListener(this, vh, actions, model))
        } else {
            pb.visibility = View.GONE
        }

        // configure record button
        val btnRecord = vh.recordButton
        // Shown only for an individual recording that is not recording-disabled and was not
        // auto-played; any one failing hides the button.
        if (!((curCD.type != ContentData.Type.INDIVIDUAL_RECORDING) || curCD.recordingDisabled || model.autoPlayed)) {
            btnRecord.visibility = View.VISIBLE
            if (recordingButtonBinder != null) {
                val callback = MultiCallback(11, vh, model)
                val recording = curCD.recording
                val recordingMode = if (recording != null) {
                    // prefer the stored copy of the recording when one is found
                    val latest = RecordingUtils.getRecording(recording.id) ?: recording
                    // do_not_delete is checked with == true, so 6 is chosen only when the flag is
                    // set and the client supports it; every other case, including no recording,
                    // uses 4.
                    if (ClientUtils.isDoNotDeleteSupported() && latest.do_not_delete == true) 6 else 4
                } else {
                    4
                }
                recordingButtonBinder.bindWithDefaults(vh.recordButton, curCD, 2,
                        callback, true, recordingMode)
            }
        } else {
            btnRecord.visibility = View.GONE
        }

        // configure close button
        val cb = vh.closeButton
        cb.setOnClickListener(ActionClickListener(nextCD, actions, model))
    }

    /**
     * As a data class its equality and hashCode use only root; each view is looked up once here,
     * so the layout must contain every id.
     */
    data class PostRollViewHolder(val root: ViewGroup) {
        val imageView: ImageView = root.findViewById(R.id.imageView_postroll)
        val titleView: TextView = root.findViewById(R.id.textView_postroll_title)
        val subtitleView: TextView = root.findViewById(R.id.textView_postroll_subtitle)
        val detailView: TextView = root.findViewById(R.id.textView_postroll_description)
        val countdownView: CountdownView = root.findViewById(R.id.textView_postroll_countdown)
        val buttonContainer: ViewGroup = root.findViewById(R.id.buttonContainer)
        val primaryButton: Button = root.findViewById(R.id.button_postroll_primary)
        val recordButton: Button = root.findViewById(R.id.button_postroll_record)
        val closeButton: Button = root.findViewById(R.id.button_postroll_close)
    }

    /**
     * Provides colored text for the countdown
     */
    internal class ColoredCountdownText(val color: Int) : CountdownView.CountdownTextProvider {

        /**
         * Fetched once when the provider is built, not on each tick.
         */
        val dictionary = AppManager.dependencies.getLocalizedStrings()

        override fun formatText(secs: Int): SpannableStringBuilder {
            val number = secs.toString()

            // Singular only for exactly 1, so 0 reads as "0 secs".
            val fmt = if (secs == 1) number + " sec" else number + " secs"
            val map = ImmutableMap.of(fmt, "{COUNTDOWN_TIME}")

            val formatted = dictionary.formatWithReplacements(R.string.view_countdown_format2, map)!!

            // Only the first occurrence of the digits is styled, not the unit word; the formatted
            // text must contain the number, since a -1 start makes setSpan throw. E.g. 12 in "Next
            // in 12 secs" gives start 8 and end 10.
            val start = formatted.indexOf(number)
            val end = start + number.length

            val sb = SpannableStringBuilder(formatted)
            sb.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            return sb
        }
    }
}
