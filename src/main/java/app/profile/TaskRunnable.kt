package app.profile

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
