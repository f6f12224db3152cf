package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.IPChecker
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.CallbackAdapter
import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate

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
        // The public IP first (the echo-IP check, which then follows the network as the IP check does; logout stops both):
        // the IP check renews the token for it.
        val echoIpChecker = AppManager.dependencies.component.echoIpCheckerProvider.get()
        if (!echoIpChecker.enabled) {
            echoIpChecker.scheduler.addListener(echoIpChecker.task)
            echoIpChecker.enabled = true
        }
        CompletableCreate(CallbackAdapter(echoIpChecker, 11)).onErrorComplete().andThen(ipChecker.verifyIp()).subscribe({ taskComplete() }, { error ->
            AppLogger.getInstance().warn(TAG, "IP check failed: $error")
            taskComplete()
        })
    }

    companion object {
        private const val TAG = "IpCheckTask"
    }
}
