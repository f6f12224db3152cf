/*
 * Builds the styled recording line for a content item and puts it in a TextView. bindRecordingText
 * picks a finished recording and a schedule token, appends the token to the caller's template
 * builder, and formats the result behind the language suffix. It then takes one of three paths: a
 * recording icon (highlighted when hasHighlightedRecording finds a scheduled series recording), an
 * italic expiry label that turns red under three days plus an icon, or plain text. Each path ends
 * in applyTokenSpans, which draws pills around the rating parts and hides commas.
 */
package app.ui.util

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.ScaleXSpan
import android.text.style.StyleSpan
import android.widget.TextView
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.metadata.TemplateFormatter
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils

/**
 * Parsing additional styling of recording text and applying these stylings to given string in given
 * span.
 */
object RecordingSpanFormatter {
    /**
     * Attempts to draw pills for the ratings and removes extra commas.
     */
    private fun applyTokenSpans(
        contentData: ContentData, string: String,
        span: Spannable, context: Context
    ) {
        val rating = ContentUtils.getChildProtectionRating(contentData)
        // Nothing is styled, commas included, unless the full rating text appears in the string.
        if (StringUtils.hasText(rating) && StringUtils.hasText(string) && string.contains(rating!!)) {
            val baseIndex = 0
            val pillColor = ClientUtils.getColorCompat(context, R.color.pill_background)

            // Example: the rating "TV-14, L" splits into ["TV-14", " L"], and each part is trimmed
            // before it is searched for. Trailing empty parts left by a final comma are dropped.
            val ratings = rating.trim { it <= ' ' }.split(",".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            var start = baseIndex
            for (r in ratings) {
                val rating = r.trim { it <= ' ' }
                if (StringUtils.hasText(rating)) {
                    // Searching from the end of the previous match keeps the pills in order and
                    // stops two ratings from matching the same text.
                    val pos = string.indexOf(rating, start)
                    if (pos != -1) {
                        val end = pos + rating.length
                        // A trailing space is appended only when the whole string is a single
                        // rating and the span is a builder, because a SpannableString cannot grow.
                        if (ratings.size == 1 && pos == 0 && end == string.length
                            && span is SpannableStringBuilder
                        ) {
                            span.append(" ")
                        }
                        span.setSpan(PillSpan(pillColor), pos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        start = end
                    }
                }
            }

            val comma = ','
            for (i in span.indices) {
                if (span[i] == comma) {
                    // A zero X scale draws the comma with no width but keeps it in the text, so
                    // the offsets of the other spans stay valid. The loop covers the whole span,
                    // not just the rating.
                    val scaleSpan = ScaleXSpan(0f)
                    span.setSpan(scaleSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    /**
     * Helper method to determine if content data from recording has a highlighted recording.
     *
     * @param contentData the content data to check
     * @return true if the content data has a highlighted recording, false otherwise
     */
    private fun hasHighlightedRecording(contentData: ContentData): Boolean {
        // For a shared ref, the result is true when the series of any future scheduled recording
        // has a scheduled recording on its channel. Otherwise, if there are recordings and
        // upcoming programs, the same check runs over those programs.
        if (contentData.refType == "shared_ref") {
            val recordings = RecordingUtils.getRecordingsForSharedRef(contentData.sharedRefId)
            val scheduledRecordings = ArrayList<Recording>()
            for (recording in recordings) {
                if ((recording.recording_status == "scheduled")
                    && RecordingUtils.isFutureRecording(recording)
                ) {
                    scheduledRecordings.add(recording)
                }
            }
            var hasHighlighted = false
            for (recording in scheduledRecordings) {
                if (RecordingUtils.hasScheduledRecordingOnChannel(recording.series_id, recording.channel_id)) {
                    hasHighlighted = true
                    break
                }
            }

            if (hasHighlighted) {
                return true
            }

            // Reached only when no scheduled recording matched; with no recordings or no upcoming
            // programs, the result falls through to false.
            if (StringUtils.isNotEmpty(recordings)) {
                val upcomingPrograms = RecordingUtils.getUpcomingPrograms(contentData)
                if (upcomingPrograms != null && StringUtils.isNotNullOrEmpty(upcomingPrograms)) {
                    hasHighlighted = false
                    for (programData in upcomingPrograms) {
                        if (RecordingUtils.hasScheduledRecordingOnChannel(programData.series_id, programData.channel_id)) {
                            hasHighlighted = true
                            break
                        }
                    }
                    return hasHighlighted
                }
            }
        } else if (contentData.refType == "program") {
            // A program counts only if its series is scheduled on its channel and the program is
            // still upcoming.
            val programData = contentData.programData
            if (programData != null) {
                if (RecordingUtils.hasScheduledRecordingOnChannel(programData.series_id, programData.channel_id)
                    && RecordingUtils.isUpcoming(programData)
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Appends to sb, which the caller has already filled with a template, so sb is changed.
     * JvmStatic makes this a static method for Java callers.
     */
    @JvmStatic
    fun bindRecordingText(
        textView: TextView, contentData: ContentData,
        sb: StringBuilder, useRemainingDays: Boolean
    ) {
        // Stays null unless a finished recording is found: a completed individual recording, the
        // latest expiring recording of a shared ref that cannot play, or a recorded stored copy of
        // a program that cannot play.
        var finishedRecording: Recording? = null
        val recording: Recording?

        if (contentData.type == ContentData.Type.INDIVIDUAL_RECORDING
            && RecordingUtils.hasCompletedRecording(contentData)
        ) {
            finishedRecording = if (contentData.recording == null) {
                null
            } else {
                RecordingUtils.getRecording(contentData.recording.id)
            }
            recording = finishedRecording
        } else if (contentData.refType == "shared_ref") {
            if (!MediaPlaybackHelper.canPlayContent(contentData)) {
                finishedRecording = RecordingUtils.getLatestExpiringRecording(contentData.sharedRefId)
            }
            recording = finishedRecording
        } else {
            if (!MediaPlaybackHelper.canPlayContent(contentData)) {
                val storedRecording = contentData.programData?.id?.let { RecordingUtils.getRecordingForProgram(it) }
                if (storedRecording != null && RecordingUtils.isRecorded(storedRecording)) {
                    finishedRecording = storedRecording
                }
            }
            recording = finishedRecording
        }


        var upcomingPrograms: List<ProgramData>? = null
        if (contentData.refType == "shared_ref") {
            upcomingPrograms = RecordingUtils.getUpcomingPrograms(contentData)
        }

        var nextSchedRecording = false
        // A future next scheduled start takes priority over every other case and selects the
        // scheduled date token.
        if (RecordingUtils.getNextScheduledStart(contentData) > TimeUtils.currentTime()) {
            nextSchedRecording = true
        }

        // Example: with no future schedule, a shared ref that has upcoming programs and no
        // finished recording gets "upcoming_start_end_time". With a finished recording, the token
        // stays empty and nothing is appended.
        var token = ""
        if (nextSchedRecording) {
            token = "recording_scheduled_date_start_end_time"
        } else if ((!StringUtils.isNotNullOrEmpty(upcomingPrograms)
                    && !contentData.isUpcoming)
            || recording != null
        ) {
            // Next scheduled is null, no upcoming programs, not upcoming, or there is a past recording.
        } else {
            token = "upcoming_start_end_time"
        }
        if (StringUtils.hasText(token)) {
            // The token is appended as " • {token}", in the same brace form as the template
            // already in sb, before formatting.
            sb.append(' ')
            sb.append("\u2022")
            sb.append(" {")
            sb.append(token)
            sb.append('}')
        }
        var title = ClientUtils.getLanguageSuffix(contentData) +
            TemplateFormatter.format(contentData, sb.toString())

        // If any recording of a shared ref is on delete hold, the scheduled-icon path below is
        // skipped.
        var deleteOnHold = false
        if (contentData.refType == "shared_ref") {
            val scheduledRecordings = RecordingUtils.getRecordingsForSharedRef(contentData.sharedRefId)
            for (recording in scheduledRecordings) {
                if (recording.delete_on_hold) {
                    deleteOnHold = true
                    break
                }
            }
        }

        // The icon is a tag placed in the text. The IconSpan covers its 7 characters, which is the
        // length of "<icon/>".
        if (nextSchedRecording && !deleteOnHold) {
            title = "$title <icon/>"
            val builder = SpannableStringBuilder()
            var recordingIcon = R.drawable.ic_recording_on_black_16dp

            if (hasHighlightedRecording(contentData)) {
                recordingIcon = R.drawable.pvr_dot_highlight_black
            }
            builder.append(title)
            val span = IconSpan(textView.context, recordingIcon)
            span.baselineShift = -12
            val iconIndex = title.indexOf("<icon/>")
            builder.setSpan(
                span,
                iconIndex,
                iconIndex + 7,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            applyTokenSpans(contentData, title, builder, textView.context)
            textView.text = builder
        } else if (useRemainingDays && recording != null
            && recording.expiry_time != 0L && !recording.do_not_delete && !recording.delete_on_hold
        ) {
            // Taken only with useRemainingDays and a finished recording that has an expiry time
            // and is neither kept nor on delete hold. sb may also hold the schedule token, and the
            // title is formatted again.
            sb.append("\u2022 {recording_expiration_time} ")
            title = ClientUtils.getLanguageSuffix(contentData) + TemplateFormatter.format(contentData, sb.toString())
            title = "$title <icon/>"
            // The label is formatted on its own so that its position in the title can be found and
            // styled.
            val expirationLabel: String = TokenTranslationMaps.formatContentToken(contentData, "recording_expiration_time")
            val spannable: Spannable = SpannableString(title)
            // expiry_time is multiplied by 1000, so it is read as seconds and passed in
            // milliseconds. Under three remaining days, the label turns red.
            if (TimeUtils.remainingDays(recording.expiry_time * 1000) < 3) {
                val redColor: Int = ClientUtils.getColorCompat(textView.context, R.color.red)
                val colorSpan = ForegroundColorSpan(redColor)
                spannable.setSpan(
                    colorSpan, title.indexOf(expirationLabel),
                    title.indexOf(expirationLabel) + expirationLabel.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            spannable.setSpan(
                StyleSpan(Typeface.ITALIC), title.indexOf(expirationLabel),
                title.indexOf(expirationLabel) + expirationLabel.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val span = IconSpan(textView.context, R.drawable.ic_recording_on_black_16dp)
            span.baselineShift = -12
            spannable.setSpan(
                span,
                title.indexOf("<icon/>"),
                title.indexOf("<icon/>") + 7,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            applyTokenSpans(contentData, title, spannable, textView.context)
            textView.setText(spannable, TextView.BufferType.SPANNABLE)
        } else {
            // Plain path: no icon or expiry styling, only the rating pills and hidden commas.
            val builder = SpannableStringBuilder()
            builder.append(title)
            applyTokenSpans(contentData, title, builder, textView.context)
            textView.text = builder
        }
    }
}
