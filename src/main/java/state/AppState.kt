package state

import com.symerex.client.connect.core.AppManager

/**
 * The app's session state as a notice's button resets it: the graph's session state
 * (the disaster-recovery manager, as the logout clean-up resets it). core.profile.CallbackAdapter's
 * button arm is its only user.
 */
class AppState private constructor() {

    /** Back to the normal session state (see DisasterRecoveryManager.reset). */
    fun reset() {
        AppManager.dependencies.getSessionState().reset()
    }

    companion object {
        @JvmStatic
        val instance = AppState()
    }
}
