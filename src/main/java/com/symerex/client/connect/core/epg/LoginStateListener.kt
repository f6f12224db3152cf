package com.symerex.client.connect.core.epg

import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginListener

/**
 * Follows the login state for the guide: at logout the batch loading stops, at login it may go on
 * again. The channel lineup stays (the logout's cleanup keeps it too): a signed-out TV still finds a
 * live program's channel, so its Watch reaches the player's login check.
 */
class LoginStateListener(private val manager: EpgChannelManager, private val loginController: LoginController) : LoginListener {

    override fun onLoggedIn() {
        manager.resumeLoader()
    }

    override fun onLoggedOut() {
        manager.pauseLoader()
    }
}
