package callbacks

import android.widget.Switch
import app.overlay.InfoOverlayManager
import com.symerex.client.connect.core.AppManager
import io.reactivex.rxjava3.functions.Action

/**
 * Runs when a switch's action has ended; [kind] says which: 7 is the phone's parental controls
 * switch of [fragment] after the toggle-PIN overlay's PIN was taken (or it was cancelled), which then
 * shows the active profile's parental control setting again and closes the overlay.
 */
class SwitchCallback(val kind: Int, val fragment: Any?, val switch: Switch) : Action {

    override fun run() {
        when (kind) {
            7 -> {
                val profile = AppManager.dependencies.getProfileManager().getActiveProfile()
                // With no active profile the switch keeps what it shows.
                if (profile != null) {
                    switch.isChecked = profile.account.parental_control_enabled
                }
                InfoOverlayManager.instance.dismiss()
            }
            else -> throw IllegalStateException("SwitchCallback kind $kind has no switch action")
        }
    }
}
