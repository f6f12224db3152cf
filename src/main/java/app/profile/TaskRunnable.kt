package app.profile

import android.view.View
import app.deeplink2.DeepLinkBuilder
import app.playback5.BackgroundPlaybackFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.util.StringUtils
import storage.KeyValueStore

/** Gives up on the sign-up page when it has not finished loading in time. */
class PageTimeoutRunnable(val fragment: SignUpFragment) : Runnable {

    /**
     * Runs on the main-thread handler; onPageFinished or onReceivedError cancels it.
     */
    override fun run() {
        val signUpFragment = fragment
        AppLogger.getInstance().info(SignUpFragment.TAG, "Timed-out to load OTT Sign Up Screen")
        val webView = signUpFragment.webView
        webView.stopLoading()
        signUpFragment.controlsInterface!!.hideProgress()
        val signUpModel = signUpFragment.model
        val accountId = (signUpModel.profileManager as ProfileManager).accountId
        // Records that the screen was not shown for this account; skipped when there is no account
        // id.
        if (StringUtils.isNotEmpty(accountId)) {
            (signUpModel.preferenceStore as KeyValueStore).putString("ott_signup_screen_displayed_" + accountId!!, false.toString())
        }
        val activity = signUpFragment.activity
        if (activity != null) {
            activity.runOnUiThread(CloseScreenRunnable(signUpFragment))
        }
    }
}

/**
 * A UI step posted to the main thread; [kind] says which step and what [target] is. Kind 20 hides
 * the TV player's network error screen ([target] is the BackgroundPlaybackFragment). Kind 27 opens
 * the page of what the phone player played once its back button has left it ([target] is the
 * ContentData). The other kinds' callers (8: the filtered guide's load error action, 10: the seek
 * bubble, 19: the PIP row) have no step written here yet. Kind 29 selects the TV recordings grid's
 * last clicked row again.
 */
class TaskRunnable(val target: Any?, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            20 -> (target as BackgroundPlaybackFragment).networkErrorLayout.visibility = View.GONE
            27 -> AppManager.appLifecycle.currentActivity?.let {
                DeepLinkBuilder.openContent(it, target as ContentData, null)
            }
            // The TV recordings screen on resume, once its grid has scrolled back to the row that
            // was clicked last: that row is selected again, so focus returns to it.
            29 -> {
                val grid = (target as app.recording.series.ManageRecordingsFragment2).gridFragment
                grid.gridView?.setSelectedPosition(grid.selectedPosition)
            }
            else -> throw IllegalStateException("TaskRunnable kind $kind has no step")
        }
    }
}
