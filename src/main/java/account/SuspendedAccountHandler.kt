package account

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.core.Completable

/**
 * What happens to the session of an account found suspended on return to the foreground, before
 * the suspension alert offers a new sign-in: its tokens are no longer refreshed.
 */
object SuspendedAccountHandler {

    private const val TAG = "SuspendedAccountHandler"

    /** Logs the suspension and stops the token refresh of the signed-in session, when subscribed. */
    @JvmStatic
    fun handleSuspension(): Completable = Completable.fromAction {
        AppLogger.getInstance().error(TAG, "Account is suspended - token refresh stopped")
        AppManager.dependencies.getLoginController().refreshTimer.stop()
    }
}
