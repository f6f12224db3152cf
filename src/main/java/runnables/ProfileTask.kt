package runnables

import profiles.ProfileActions
import com.symerex.client.rest.data.Profile

/**
 * The confirmed answer of the TV profile list's switch question: kind 11 switches to [profile].
 * ClickActionListener kind 8 is its only user.
 */
class ProfileTask(@JvmField val kind: Int, @JvmField val actions: ProfileActions, @JvmField val profile: Profile) : Runnable {
    override fun run() {
        actions.switchProfile(profile)
    }
}
