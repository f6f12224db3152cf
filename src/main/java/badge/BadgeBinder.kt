package badge

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.presenters.BadgeView
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapCompletable
import kotlin.jvm.internal.Ref.ObjectRef
import app.resources.LogHelper
import com.symerex.client.connect.core.epg.channel

/**
 * Binds BadgeView to ContentData and manages all badge display logic.
 *
 * This class handles all the complex logic for determining which badges to show
 * based on content state (airing status, recording state, user progress, etc.).
 */
class BadgeBinder
{
    // Its constructor requires the recents model and recording manager, so constructing this
    // binder throws if either is missing.
    val provider: BadgeInfoProvider = BadgeInfoProvider()

    // ------------------------------------------
    // MAIN BINDING METHOD
    // ------------------------------------------

    /**
     * Renders appropriate badges based on content state.
     * Updates the BadgeView with visual indicators for recording status, progress, etc.
     *
     * @param progressView Optional progress bar view
     * @param content Content to display badges for
     * @param hideUpcoming Whether to hide the "Upcoming" badge
     */
    fun bindBadges(
        badgeView: BadgeView,
        progressView: ProgressBar?,
        content: ContentData,
        hideUpcoming: Boolean,
        view: View?,
        hideOnNow: Boolean,
        hideRecordingStatus: Boolean,
        hideWatchedStatus: Boolean,
    ): CallbackCompletableObserver
    {
        // Clear all badges at start
        badgeView.recordingIcon.hide()
        badgeView.recordingText.hide()
        badgeView.liveBadge.hide()
        badgeView.newBadge.hide()
        badgeView.upcomingBadge.hide()
        badgeView.textBadge.hide()
        badgeView.extraBadge.hide()
        badgeView.auxiliaryBadge.hide()
        badgeView.onNowBadge.hide()
        badgeView.watchedBadge.hide()

        // Everything is hidden synchronously before the async work, so badges from an earlier bind
        // of this view never linger while new info loads.
        progressView?.visibility = View.GONE

        // Shared with the mapper, which compares each computed BadgeInfo against it by value.
        val previousInfo = ObjectRef<BadgeInfo?>()

        // Badge info is computed off the UI thread
        val badgeInfoSource = io.reactivex.rxjava3.core.Single.fromCallable<BadgeInfo> {
            // Starts from defaults: empty statuses, zero progress, not new, not watched. Only the
            // new flag and recording status are filled in here.
            val badgeInfo = BadgeInfo()
            BadgeInfoProvider.applyNewFlag(badgeInfo, content)
            provider.applyRecordingInfo(badgeInfo, content)
            badgeInfo
        }.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())

        // Receives the computed info and decides whether any badge update runs.
        val mapper = BadgeLoadMapper(
            this,
            previousInfo,
            badgeView,
            progressView,
            content,
            hideUpcoming,
            view,
            hideOnNow,
            hideRecordingStatus,
            hideWatchedStatus
        )

        return SingleFlatMapCompletable(badgeInfoSource, mapper)
            .subscribeWith(CallbackCompletableObserver(BadgeErrorLogger, Action { view?.requestLayout() }))
    }


    // ------------------------------------------
    // TEXT BADGE UPDATER
    // ------------------------------------------

    /**
     * Updates text-based badges (episode numbers, channel numbers, etc.).
     * Shows either channel number for channels or content type for other content.
     */
    object BadgeTextUpdater {
       @JvmStatic
       fun setBadgeText(content: ContentData?, badgeView: BadgeView) {
            // Null content returns without touching the view.
            if (content == null) return

            LogHelper.checkString(R.string.episode_search_hit)

            // This condition is always false, so no text badge is shown
            if (true.equals(null) && "See More" != content.title) {
                // Channels show "CH " plus the number, for example "CH 42". With neither channel
                // nor tile the text is just "CH ". Other content shows its label, with
                // "_SEARCH_HIT" appended for search hits.
                if (content.type == ContentData.Type.CHANNEL) {
                    // Show channel number
                    val chNum = StringBuilder("CH ")

                    if (content.channel != null) {
                        chNum.append(content.channel!!.number)
                    } else if (content.tile != null) {
                        chNum.append((content.tile!!).channel_number)
                    }

                    val chNumText = chNum.toString()
                    badgeView.addPlaceholderViews()
                    val viewLayout = badgeView.textBadge.getOrInflateView() as TextView
                    viewLayout.text = chNumText
                    viewLayout.visibility = View.VISIBLE
                } else {
                    // Show content type badge
                    val text = content.label + (if (content.type == ContentData.Type.SHARED_REF_SEARCH_HIT) "_SEARCH_HIT" else "")
                    badgeView.addPlaceholderViews()
                    val viewLayout = badgeView.textBadge.getOrInflateView() as TextView
                    viewLayout.text = text
                    viewLayout.visibility = View.VISIBLE
                }
            }
        }

    }
}
