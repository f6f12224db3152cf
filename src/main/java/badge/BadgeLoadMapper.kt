/*
 * Decides, for each BadgeInfo produced by BadgeBinder's background Single, whether a UI pass is
 * needed, and if so wraps a BadgeUpdateTask in a Completable that runs on the main thread. Info
 * with no airing status, no recording status, no progress and no NEW flag completes at once, so
 * the badges cleared by bindBadges stay hidden; isWatched or duration alone never triggers an
 * update.
 */
package badge

import android.view.View
import android.widget.ProgressBar
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.presenters.BadgeView
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction
import kotlin.jvm.internal.Ref.ObjectRef

// Maps computed BadgeInfo to a UI update, or completes right away when there is nothing to show
class BadgeLoadMapper(
    private val binder: BadgeBinder,
    private val previousInfo: ObjectRef<BadgeInfo?>,
    private val badgeView: BadgeView,
    private val progressBar: ProgressBar?,
    private val content: ContentData,
    private val hideUpcoming: Boolean,
    private val view: View?,
    private val hideOnNow: Boolean,
    private val hideStatus: Boolean,
    private val hideWatched: Boolean,
) : Function<Any, CompletableSource> {

    override fun apply(input: Any): CompletableSource {
        val badgeInfo = input as BadgeInfo

        return if ((badgeInfo.airingStatus.isNotEmpty() ||
                        badgeInfo.recordingStatus.isNotEmpty() ||
                        badgeInfo.progress > 0 ||
                        badgeInfo.isNew)
        ) {
            // Data class equality compares every field, so info equal to the one held in
            // previousInfo completes without redrawing.
            if (badgeInfo == previousInfo.element) {
                io.reactivex.rxjava3.core.Completable.complete()
            } else {
                // subscribeOn the main thread makes this view-touching action run there rather
                // than on the io thread that computed the info.
                CompletableFromAction(
                    BadgeUpdateTask(
                        binder,
                        badgeInfo,
                        badgeView,
                        progressBar,
                        content,
                        hideUpcoming,
                        view,
                        hideOnNow,
                        hideStatus,
                        hideWatched
                    )
                )
                    .subscribeOn(AndroidSchedulers.mainThread())
            }
        } else
            io.reactivex.rxjava3.core.Completable.complete()
    }
}
