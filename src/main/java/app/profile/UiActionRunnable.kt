package app.profile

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
            ottSignupStep.detach()
        }
    }
}
