/*
 * Performs one deferred action, chosen by an integer kind, on a single target object, so one
 * Runnable class can be posted for many different jobs. Each run casts the target to the type its
 * kind expects and acts on it. The actions include disposing a subscription, trimming or clearing
 * browse rows, hiding views, recreating an activity, loading marketing artwork, finishing or
 * failing tasks, resizing a PIN layout, reloading recordings and resetting a logo animation. Any
 * kind not listed, such as 5 or 18, treats the target as a TvSnackBar and hides it.
 */
package app.dispatch2

import io.reactivex.rxjava3.disposables.Disposable
import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.media3.ui.SubtitleView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.sidesheet.SideSheetBehavior
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.sequencer.tasks.NetworkCheckTask
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.tv.utils.TvSnackBar
import com.symerex.client.connect.tv.settings.parental.PinChallengeFragment
import io.objectbox.BoxStore
import app.browse.BrowseBaseFragment
import app.recordings.tabs.RecordingsBaseFragment
import app.playback5.BackgroundPlaybackFragment
import app.playback5.ErrorRetryListener
import app.playback5.MarketingTileLoader
import app.movies.MovieRecordingDetailsFragment
import app.ui.search.RecentViewHolder
import playback2.LogoAnimator
import app.recording.series.ManageRecordingsFragment2

/**
 * Holds one target and the kind code that selects how run treats it; the target is cast to the
 * kind's type only when run executes, so a mismatched pair fails there with ClassCastException.
 */
class ActionRunnable(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as Disposable).dispose()
            1 -> {
                val fragment = target as BrowseBaseFragment
                // With filters on, rows before rowOffset are kept and everything after them is
                // removed; for example, 10 rows with rowOffset 3 gives extra 7 and count 7, and
                // removes rows 3 to 9.
                if (fragment.filtersEnabled) {
                    val total = fragment.rowsAdapter2.size()
                    val start = fragment.rowOffset
                    val extra = total - start
                    if (extra > 0) {
                        val adapter = fragment.rowsAdapter2
                        val count = minOf(extra, adapter.size() - start)
                        if (count > 0) {
                            // One removal of the whole range, announced once.
                            adapter.removeItems(start, count)
                        }
                    }
                } else {
                    // Without filters every row goes, including those before rowOffset.
                    fragment.rowsAdapter2.clear()
                }
            }
            2 -> (target as SubtitleView).visibility = View.INVISIBLE
            3 -> {
                val activity = target as Activity
                // From API 28 ActivityCompat recreates directly. Older versions try its relaunch
                // first and fall back to a plain recreate.
                if (!activity.isFinishing) {
                    // Skipped when the activity is already finishing, so a closing activity is not
                    // brought back.
                    ActivityCompat.recreate(activity)
                }
            }
            4 -> (target as Toast).show()
            9 -> (target as ContentLoadingProgressBar).visibility = View.GONE
            10 -> (target as View).visibility = View.GONE
            11 -> {
                val controller = (target as MovieRecordingDetailsFragment).controller
                // Does nothing when the fragment has no controller.
                controller?.setOverlayVisible(true)
            }
            12 -> {
                val fragment = target as BackgroundPlaybackFragment
                // A fragment with no context is not attached, so nothing is touched.
                if (fragment.getContext() != null) {
                    fragment.artworkView.visibility = View.VISIBLE
                    // The login check comes first, so a logged-out user with anonymous mode on
                    // gets tile 0 whether or not they are out of home; otherwise the out-of-home
                    // test picks tile 1 or 2.
                    if (AppManager.dependencies.loginController.loginStatus != LoginStatus.LoggedIn &&
                        FeatureFlags.allowAnonymousMode
                    ) {
                        MarketingTileLoader.INSTANCE.loadTile(0, fragment.artworkView)
                    } else if (ClientUtils.isUserOutOfHome()) {
                        AppLogger.logger().debug("BackgroundPlaybackFragment", "Loading OOH/OOM Marketing Tile")
                        MarketingTileLoader.INSTANCE.loadTile(1, fragment.artworkView)
                    } else {
                        AppLogger.logger().debug("BackgroundPlaybackFragment", "Loading IH/IM Marketing Tile")
                        MarketingTileLoader.INSTANCE.loadTile(2, fragment.artworkView)
                    }
                }
            }
            13 -> (target as ErrorRetryListener).onRetry()
            14 -> (target as SimpleDraweeView).setImageResource(2131230969)
            15 -> (target as ProfileManager.InitAndFetchProfilesTask).taskComplete()
            16 -> {
                // Reports the network check as failed through taskError rather than by throwing.
                val task = target as NetworkCheckTask
                task.taskError(Exception("Failed to acquire network."))
            }
            17 -> {
                val fragment = target as PinChallengeFragment
                // Matches the PIN container's height to the header's current height; the params
                // are assigned back so the view is laid out again with the new size.
                val layoutParams = fragment.binding.pinContainer.layoutParams
                layoutParams.height = fragment.binding.headerView.height
                fragment.binding.pinContainer.layoutParams = layoutParams
            }
            19 -> {
                // Empties the data source, then the adapter, then reloads, so loadContent starts
                // from no rows.
                val fragment = target as RecordingsBaseFragment
                (fragment.contentSource.dataSource as ContentDataSource<*>).clear()
                fragment.rowsAdapter2.clear()
                fragment.loadContent()
            }
            20 -> ClientUtils.hideKeyboard((target as RecentViewHolder).itemView)
            21 -> {
                val fragment = target as MobilePlaybackFragment
                fragment.refreshPlayback()
                fragment.updateControls()
            }
            22 -> {
                val animator = target as LogoAnimator
                // Iterates a copy of logoViews, so changes to that collection during the loop do
                // not affect it; each logo is made fully opaque, and the animating flag is cleared
                // afterwards.
                val views = animator.logoViews.toList()
                for (view in views) {
                    view.alpha = 1.0f
                }
                animator.animating = false
            }
            23 -> (target as ManageRecordingsFragment2).recordingsViewModel.refreshAllRecordings()
            else -> (target as TvSnackBar).visibility = View.GONE
        }
    }
}
