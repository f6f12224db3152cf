/*
 * Cleans up after an alert closes. It marks no dialog as showing, then notifies the alert's
 * dismiss listener and, for fatal alerts, broadcasts an app-close intent; both steps run only
 * while AlertState.ready is set. It then schedules the next queued alert after 250 ms. Finally it
 * unregisters the lifecycle and network listeners held in AlertState, so the next alert starts
 * with none registered.
 */
package alert

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastRegistrar
import com.symerex.client.connect.core.AppManager
import app.ui.DispatchRunnable

class AlertDismissListener(val alert: AlertDialogBase, val owner: AlertDialogManager, val activity: Activity) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        // Cleared unconditionally, so the flag resets even when ready is false and no listener is
        // told.
        AlertState.dialogShowing = false

        if (AlertState.ready) {
            val listener = this.alert.dismissListener
            listener?.onDismiss(dialog)
        }

        // A fatal alert closes the app through a broadcast, again only when ready; a plain alert (e.g. the EAS alert)
        // only closes itself.
        var REQUEST_CODE = this.alert.fatal && AlertState.ready

        if (REQUEST_CODE) {
            val intent = Intent("com.symerex.mobiconnect.CLOSE_APP")
            BroadcastRegistrar.getInstance(this.activity).sendBroadcast(intent)
        }

        // Queued alerts are dispatched through the owner's handler rather than immediately, with a
        // 250 ms delay after this dialog closes.
        if (!this.owner.queuedAlerts.isEmpty()) {
            this.owner.handler.postDelayed(DispatchRunnable(this.owner, 1), 250)
        }

        if (AlertState.lifecycleListener != null) {
            AppManager.appLifecycle!!.removeListener(AlertState.lifecycleListener!!)
        }

        AlertState.lifecycleListener = null

        if (AlertState.networkListener != null) {
            this.owner.networkManager.removeListener(AlertState.networkListener!!)
        }

        AlertState.networkListener = null
        // Pairs with AlertShowListener, which sets alert.dialog when the dialog appears; clearing
        // it here ends that link.
        this.alert.dialog = null
        this.activity.applicationContext
    }
}
