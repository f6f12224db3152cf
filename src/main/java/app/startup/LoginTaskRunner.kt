package app.startup

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import tasks.Task
import tasks.TaskResult

/**
 * Runs the sync that follows a login once per runner: app.lineup.ForwardingCallback kind 7 (its
 * only user, which hears the login status) chains a [SyncTask] when the user is logged in and the
 * runner has not [started]; app.callbacks.CompletionCallback kind 1 hears the chain's end.
 */
class LoginTaskRunner(@JvmField val loginController: LoginController) {

    /** Set when the sync chain starts; cleared again when it fails, so the next login retries. */
    @JvmField
    var started = false

    /** Syncs the active profile's recents with the server (PersonalizationModelProxy.syncRecents). */
    inner class SyncTask : Task() {
        override fun run() {
            AppManager.dependencies.getProfileRepository().syncRecents()
                .subscribe({ complete() }, { complete(TaskResult(it)) })
        }
    }

    /** The chain's end: a failure is logged and lets a later login status run the sync again. */
    fun onSyncComplete(result: TaskResult?) {
        if (result != null && !result.isSuccess) {
            AppLogger.getInstance().error(TAG, "login sync failed: {}", result.error)
            started = false
        }
    }

    companion object {
        private const val TAG = "LoginTaskRunner"

        /** Logs the start of a login sync (before its chain starts). */
        @JvmStatic
        fun prepare() {
            AppLogger.getInstance().info(TAG, "login sync starting")
        }
    }
}
