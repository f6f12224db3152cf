package app.profile

import app.player2.BasePlayer
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.tv.LoginStatusChangeController

/** Tears down the sign-up web view and notifies the waiting sign-up step once. */
class CloseScreenRunnable(val fragment: SignUpFragment) : Runnable {

    override fun run() {
        val signUpFragment = fragment
        // Stops page scripts before the view is destroyed.
        signUpFragment.webView.settings.javaScriptEnabled = false
        signUpFragment.webView.destroy()
        signUpFragment.layout.removeView(signUpFragment.webView)
        val sharedProfile = SignUpFragment.sharedProfile
        if (sharedProfile != null) {
            val ottSignupStep = sharedProfile.target as LoginStatusChangeController.OttSignupStep
            // Cleared before detach so a second close finds null and the step is detached only
            // once.
            SignUpFragment.sharedProfile = null
            // The closed page leaves the screen stack, so the sign-in sequence goes on from the screen it started on.
            signUpFragment.uiInterface?.goBack(false)
            ottSignupStep.detach()
        }
    }
}

/**
 * A UI step posted to the main thread; [kind] says which step and what [target] is. Kind 5 resumes
 * a paused player ([target] is its BasePlayer): the media session's play command on on-demand
 * and recordings, and its seek-and-resume. Kind 9 scrolls the series/episode details page ([target])
 * back up to its details row once the replaced row is laid out. The other kinds' callers (7: the
 * filtered guide after the favourites toggle, 23: the post-roll's play-current) have no step written
 * here yet.
 */
class UiActionRunnable(val target: Any?, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            5 -> {
                val session = target as BasePlayer
                AppLogger.getInstance().logTrace("g", "resumePlayback()")
                // Without an engine there is nothing to resume.
                session.player?.resume()
            }
            9 -> (target as app.details2.PlaybackActivity).recyclerView.smoothScrollToPosition(0)
            else -> throw IllegalStateException("UiActionRunnable kind $kind has no step")
        }
    }
}
