package com.symerex.client.connect.core.epg

import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginListener
import io.reactivex.rxjava3.subjects.ReplaySubject

/**
 * Keeps the guide's channels to the signed-in account: at logout the batch loading stops and the
 * account's channel lineup is dropped, so the next account's first getPrograms() loads its own;
 * at login the loading may go on again.
 */
class LoginStateListener(private val manager: EpgChannelManager, private val loginController: LoginController) : LoginListener {

    override fun onLoggedIn() {
        manager.resumeLoader()
    }

    override fun onLoggedOut() {
        manager.pauseLoader()
        synchronized(manager.lock) {
            manager.channelSubscription?.dispose()
            manager.channelSubscription = null
            manager.channelList.clear()
            manager.filteredChannelList.clear()
            manager.defaultChannelMap.clear()
            manager.regionChannelMap.clear()
            manager.nationalChannelMap.clear()
            manager.sortedChannelList = ArrayList()
            manager.channelsSubject = ReplaySubject.create()
        }
    }
}
