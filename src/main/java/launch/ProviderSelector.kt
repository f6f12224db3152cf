package launch

import android.app.Activity
import android.content.Intent
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.mobile.vidselection.VidSelectionActivity

/**
 * The choice of the provider (VID) the client launches against: the pick is kept in the app
 * preferences ("is_vid_selected", written by the VID selection screen), and the choosing itself
 * is the VID selection screen. LoginFragment's change-provider sequence (through
 * [ClientLaunchTaskSequenceBuilder]) is its only user.
 */
class ProviderSelector private constructor() {

    /** Whether a provider has been picked (the change-provider button clears the flag). */
    fun isProviderSelected(): Boolean =
        AppPreferences.getInstance().preferences.getBoolean("is_vid_selected", false)

    /** Opens the VID selection screen over [activity]. */
    fun selectProvider(activity: Activity) {
        activity.startActivity(Intent(activity, VidSelectionActivity::class.java))
    }

    companion object {
        private val INSTANCE = ProviderSelector()

        @JvmStatic
        fun instance(): ProviderSelector = INSTANCE
    }
}
