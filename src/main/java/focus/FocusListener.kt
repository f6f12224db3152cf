package focus

import android.view.View
import com.symerex.client.connect.tv.settings.SettingsFragment

/**
 * Focus listener of a screen's entries, picked by [kind]: [KIND_SETTINGS_ENTRY] remembers the
 * settings entry that gets focus in its SettingsFragment ([target]), where focus returns on
 * resume.
 */
class FocusListener(val target: Any, val kind: Int) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            KIND_SETTINGS_ENTRY -> if (hasFocus) (target as SettingsFragment).focusedViewId = view.id
            else -> throw IllegalStateException("No focus listener of kind $kind")
        }
    }

    companion object {
        const val KIND_SETTINGS_ENTRY = 1
    }
}
