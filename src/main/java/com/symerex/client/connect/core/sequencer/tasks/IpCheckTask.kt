package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.IPChecker
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask

/**
 * Checks the user's IP address again for a signed-in user (the token carries where the user
 * is), and keeps checking it as the network or the token changes. A failed check does not stop
 * the start: the user stays on the rights the current token gives.
 */
class IpCheckTask(
    private val ipChecker: IPChecker,
    private val profileManager: ProfileManager,
    context: Context
) : SequencerTask(context) {
    override fun execute() {
        if (profileManager.getActiveProfile() == null) {
            taskComplete()
            return
        }
        ipChecker.enable()
        ipChecker.verifyIp().subscribe({ taskComplete() }, { error ->
            AppLogger.getInstance().warn(TAG, "IP check failed: $error")
            taskComplete()
        })
    }

    companion object {
        private const val TAG = "IpCheckTask"
    }
}
