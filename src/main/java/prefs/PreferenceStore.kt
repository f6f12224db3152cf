package prefs

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.AppPreferences

/**
 * Reads the app's boolean preferences by their key's string resource.
 */
object PreferenceStore {
    @JvmStatic
    fun get(keyResId: Int): Boolean =
        AppPreferences.getInstance().prefs.getBoolean(AppManager.getContext().getString(keyResId), false)
}
