/*
 * Applies a computed BadgeInfo to a BadgeView on the main thread, revealing only the badges the
 * info and hide flags call for; bindBadges has already hidden every badge, so this code mostly
 * shows and seldom hides. run walks airing status, recording status, progress bar, NEW and WATCHED
 * in that order, then hands off to the shared text-badge helper. Each reveal calls
 * addPlaceholderViews before getOrInflateView on its target badge.
 */
package badge

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.presenters.BadgeView
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.functions.Action

// UI update task for showing badges based on computed BadgeInfo
class BadgeUpdateTask(
    private val binder: BadgeBinder,
    private val badgeInfo: BadgeInfo,
    private val badgeView: BadgeView,
    private val progressBar: ProgressBar?,
    private val content: ContentData,
    private val hideUpcoming: Boolean,
    private val view: View?,
    private val hideOnNow: Boolean,
    private val hideStatus: Boolean,
    private val hideWatched: Boolean,
) : Action {


    override fun run() {

        programStatus()
        deviceRecordingStatus()
        progressViewStatus()
        badgeNew()
        badgeWatched()
        BadgeBinder.BadgeTextUpdater.setBadgeText(content, badgeView)
    }

    private fun programStatus()
    {
        // An empty or unrecognized airingStatus shows nothing; live is shown regardless of any
        // hide flag, while on_now and upcoming each have their own flag.
        when (badgeInfo.airingStatus)
        {
            "on_now" -> {
                if (!hideOnNow)
                {
                    badgeView.addPlaceholderViews()
                    val atView = badgeView.onNowBadge.getOrInflateView()
                    atView.visibility = View.VISIBLE
                }
            }

            "live" -> {
                badgeView.addPlaceholderViews()
                val liveView = badgeView.liveBadge.getOrInflateView()
                liveView.visibility = View.VISIBLE
            }

            "upcoming" -> {
                if (!hideUpcoming)
                {
                    badgeView.addPlaceholderViews()
                    val previewView = badgeView.upcomingBadge.getOrInflateView()
                    previewView.visibility = View.VISIBLE
                }
            }
        }
    }


    private fun deviceRecordingStatus()
    {
        // hideStatus suppresses every recording badge, including the animated icon.
        if (!hideStatus)
        {
            val recIcon = badgeView.recordingIcon
            val recText = badgeView.recordingText

            when (badgeInfo.recordingStatus) {
                "ongoing" -> {
                    badgeView.addPlaceholderViews()
                    recText.hide()
                    val iconView = recIcon.getOrInflateView() as ImageView
                    iconView.setImageResource(R.drawable.ic_recording_8)
                    iconView.visibility = View.VISIBLE
                    // Pulses the icon between 20% and full opacity, 800 ms each way, reversing
                    // forever until a later bind calls clearAnimation.
                    val animation = AlphaAnimation(0.2f, 1.0f)
                    animation.duration = 800
                    animation.repeatMode = Animation.REVERSE
                    animation.repeatCount = Animation.INFINITE
                    iconView.startAnimation(animation)
                }

                "scheduled" -> {
                    // scheduledDate is scaled by 1000 before formatting with the M/d pattern, and
                    // the result is the only text shown beside the icon.
                    val month = TimeUtils.format(badgeInfo.scheduledDate * 1000, "M/d")
                    badgeView.addPlaceholderViews()
                    val textView = recText.getOrInflateView() as TextView
                    val iconView = recIcon.getOrInflateView() as ImageView
                    // Clears any pulse that may remain on the icon from an earlier ongoing state.
                    iconView.clearAnimation()
                    iconView.setImageResource(R.drawable.ic_recording_8)
                    iconView.visibility = View.VISIBLE
                    textView.visibility = View.VISIBLE
                    textView.text = month
                }

                "completed" -> {
                    badgeView.addPlaceholderViews()
                    // Non-scheduled states hide the date text, which only scheduled shows.
                    recText.hide()
                    val iconView = recIcon.getOrInflateView() as ImageView
                    iconView.clearAnimation()
                    iconView.setImageResource(R.drawable.ic_recording_8)
                    iconView.visibility = View.VISIBLE
                }

                "partial", "discontinuity" -> {
                    // Partial and discontinuity render exactly like completed: a static icon with
                    // no date.
                    badgeView.addPlaceholderViews()
                    recText.hide()
                    val iconView = recIcon.getOrInflateView() as ImageView
                    iconView.clearAnimation()
                    iconView.setImageResource(R.drawable.ic_recording_8)
                    iconView.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun progressViewStatus()
    {
        // Needs positive progress and duration, a status other than upcoming, and content that
        // ContentUtils.isAvailable accepts; e.g. duration 3600 and progress 900 fill a quarter of
        // the bar. Otherwise a non-null bar is set GONE.
        if (progressBar != null && badgeInfo.airingStatus != "upcoming" &&
            badgeInfo.progress > 0 && badgeInfo.duration > 0 &&
            ContentUtils.isAvailable(content)
        ) {
            progressBar.max = badgeInfo.duration
            progressBar.progress = badgeInfo.progress
            progressBar.visibility = View.VISIBLE
        } else if (progressBar != null) {
            progressBar.visibility = View.GONE
        }
    }

    private fun badgeNew()
    {
        val isNewStatus = badgeInfo.isNew

        // NEW is suppressed while live, so the two never show together.
        if (badgeInfo.airingStatus != "live" && isNewStatus) {
            badgeView.addPlaceholderViews()
            val newView = badgeView.newBadge.getOrInflateView()
            newView.visibility = View.VISIBLE
        }
    }

    private fun badgeWatched()
    {
        val watchedStatus = badgeInfo.isWatched

        // isWatched is not part of BadgeLoadMapper's gate, so this badge only appears when another
        // field already triggered the update.
        if (!hideWatched && watchedStatus) {
            badgeView.addPlaceholderViews()
            val watchedView = badgeView.watchedBadge.getOrInflateView()
            watchedView.visibility = View.VISIBLE
        }
    }
}
