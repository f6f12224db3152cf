package prompts

import alert.SimpleAlert
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.tv.R
import storage.KeyValueStore

/**
 * Shown once per account on the TV after sign-in while the privacy policy is enabled: points the
 * user to the privacy policy. [kind] is the form the TV main screen makes it with (0).
 */
class PrivacyPrompt(val kind: Int) {

    fun shouldShow(): Boolean =
        FeatureFlags.enablePrivacyPolicy && store().get(shownKey()) == null

    fun getMessage(): String =
        AppManager.dependencies.getLocalizedStrings().getString(R.string.eula_view_privacy_policy) ?: ""

    /** Shows [message] and remembers for the account that it was shown. */
    fun show(message: String, blocking: Boolean) {
        val builder = SimpleAlert.SimpleAlertBuilder()
        builder.message = message
        if (blocking) {
            builder.makeNonCancelable()
        }
        builder.showAlert()
        store().putString(shownKey(), "true")
    }

    private fun store() = KeyValueStore(AppManager.dependencies.getAppPreferences().preferences)

    private fun shownKey() = "privacy_policy_prompt_shown_" + AppManager.dependencies.getProfileManager().accountId
}
