package alert

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycleListener
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.LimitedQueue
import com.symerex.client.util.StringUtils

/**
 * This class handles display of standard [AlertDialogBase] objects.
 *
 * @see AlertDialogBase
 */
class AlertDialogManager {
    val handler = Handler(Looper.getMainLooper())
    val networkManager = AppManager.dependencies.getNetworkManager()

    fun showAlert(alert: AlertDialogBase, activity: Activity?) {
        AppLogger.getInstance().log("Alert", "Request to show alert: $alert")

        // If we don't have a running activity context, hand this display request to the alert queue.
        if (activity == null) {
            // With no activity and a dialog already up, only the action listener runs. This alert
            // is dropped, not queued.
            if (AlertState.dialogShowing && !alert.dismissed) {
                // We can't show this alert, but call the action listener
                alert.actionListener?.onAction()
                AppLogger.getInstance().log("Alert", "Dialog already showing, ignoring new alert: $alert")
            } else {
                // Emit the request if the subject can take it, otherwise keep it pending
                val alertRequests = AlertQueue.getInstance().subject
                val subject = alertRequests.subject
                // If this check fails, the alert waits in pendingAlerts instead of being emitted.
                if (subject.hasObservers()) {
                    subject.onNext(alert)
                } else {
                    alertRequests.pending.add(alert)
                }
            }

            return
        }

        // Make sure we're doing our work on the UI thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The same call is posted again to the main looper, so every check below runs on the
            // UI thread. The state may have changed by the time it runs.
            val displayTask = DeferredTask(alert, this, activity, 0)
            handler.post(displayTask)
            return
        }

        // Only alerts flagged dismissed are queued while another dialog shows. Others reach the
        // final else branch and are dropped after their action listener runs.
        if (!activity.isDestroyed && AlertState.dialogShowing && alert.dismissed) {
            queuedAlerts.add(alert)
            AppLogger.getInstance().log("Alert", "Dialog is already shown, queuing new dialog: $this")
            return
        }

        // Show the actual alert
        if (!activity.isDestroyed && !AlertState.dialogShowing) {
            // Set before the dialog is built, so any later showAlert call is queued or ignored
            // until this flag is cleared.
            AlertState.dialogShowing = true
            AlertState.ready = true

            // Extract values from the AlertDialog object to local variables
            var title = alert.title
            val titleId = alert.titleId
            var message = alert.message
            val messageId = alert.messageId
            val code = alert.code
            val buttonTextOverride = alert.positiveButtonTextIdOverride
            val customView = alert.textView
            val positiveButtonId = alert.positiveButtonTextId
            val neutralButtonId = alert.neutralButtonTextId
            val negativeButtonId = alert.negativeButtonTextId
            val buttonListener = alert.buttonListener
            val showing = alert.showing
            val watchNetwork = alert.focusable

            // Resolve string ID's if needed
            if (messageId != -1) {
                message = AppManager.dependencies.getLocalizedStrings().resolveString(messageId)
            }

            if (titleId != -1) {
                title = AppManager.dependencies.getLocalizedStrings().resolveString(titleId)
            }

            // Append the error code to the message, or to the title if there is no message
            if (StringUtils.isNotEmpty(message) && StringUtils.isNotEmpty(code)) {
                message += "\n$code"
            } else if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(code)) {
                title += "\n$code"
            }

            if (StringUtils.isNotEmpty(message) && AppManager.isFireTV()) {
                message = message + "\n"
            }

            // A null part is rendered as text: title "Error" with a null message gives
            // "Error/null".
            val screenName = "$title/$message"
            val clientDictionary = AppManager.dependencies.getLocalizedStrings()

            // Register for lifecycle events and network changes while the dialog is shown
            if (alert.hasListener) {
                // Stored in AlertState so dismissAlert can unregister them later.
                AlertState.lifecycleListener = LifecycleListener(this, 0)
                AppManager.appLifecycle!!.addListener(AlertState.lifecycleListener!!)

                AlertState.networkListener = NetworkListener(this)
                networkManager.addListener(AlertState.networkListener!!)
            }

            val backgroundListener = if (alert.verticalButtons) BackgroundDismissListener(alert, this) else null
            if (backgroundListener != null) {
                // Register a background listener that will dismiss the dialog if we move to the background.
                AppManager.appLifecycle!!.addListener(backgroundListener)
            }

            // Create and configure the dialog using the parameters given by the AlertDialog object
            val clickListener = AlertClickListener(alert, this, buttonListener)
            val dismissListener = AlertDismissListener(alert, this, activity)
            val currentDialog = MobiAlertDialog(activity)

            if (title != null) {
                currentDialog.setTitle(title)
            }

            if (message != null) {
                currentDialog.setMessage(message)
            }

            if (positiveButtonId != -1) {
                // All buttons share one click listener and are told apart by the DialogInterface
                // button constant.
                currentDialog.setButton(DialogInterface.BUTTON_POSITIVE, clientDictionary.resolveString(positiveButtonId), clickListener)
            }

            if (neutralButtonId != -1) {
                currentDialog.setButton(DialogInterface.BUTTON_NEUTRAL, clientDictionary.resolveString(neutralButtonId), clickListener)
            }

            if (negativeButtonId != -1) {
                currentDialog.setButton(DialogInterface.BUTTON_NEGATIVE, clientDictionary.resolveString(negativeButtonId), clickListener)
            }

            currentDialog.setOnDismissListener { dialog ->
                backgroundListener?.let { AppManager.appLifecycle!!.removeListener(it) }
                dismissListener.onDismiss(dialog)
            }
            currentDialog.buttonListener = clickListener

            // If we have a custom view of any type, provide it to the dialog
            if (customView != null) {
                // A custom view wins. Otherwise positiveButtonTextIdOverride is inflated as a
                // layout resource.
                currentDialog.setView(customView)
            } else if (buttonTextOverride != -1) {
                currentDialog.setView(LayoutInflater.from(activity).inflate(buttonTextOverride, null))
            }

            currentDialog.dismissOnButtonPress = showing
            currentDialog.watchNetwork = watchNetwork

            // Store the dialog that is being shown
            AlertState.currentDialog = currentDialog

            // Set cancelable state and cancel listener if applicable
            val cancelable = !alert.fatal && alert.cancelable
            currentDialog.setCancelable(cancelable)
            currentDialog.setCanceledOnTouchOutside(cancelable && alert.autoDismiss)

            if (alert.cancelable) {
                val handleCancel = AlertCancelListener(alert)
                currentDialog.setOnCancelListener(handleCancel)
            }

            currentDialog.setOnShowListener(AlertShowListener(this, activity, currentDialog, alert, screenName))

            // If the activity is gone, the state set above is rolled back so later alerts are not
            // blocked.
            if (!activity.isDestroyed) {
                AlertState.currentDialog?.show()

                // The announcement is skipped on Fire TV. It uses the alert's resolved message,
                // without the appended code.
                if (AppManager.dependencyProvider.getAccessibilityHelper().isTalkBackEnabled() && AppManager.getDeviceType() != DeviceType.FIRE_TV) {
                    alert.title = AlertDialogBase.resolveText(alert.titleId, alert.title)
                    alert.message = AlertDialogBase.resolveText(alert.messageId, alert.message)
                    val textToSpeak = StringBuilder()
                            .append(if (StringUtils.isNotEmpty(alert.title)) "${alert.title}\n" else "")
                            .append(if (StringUtils.isNotEmpty(alert.message)) alert.message else "")
                            .toString()
                    AppManager.dependencyProvider.getAccessibilityHelper().announce(textToSpeak)
                }
            } else {
                // The activity is destroyed, so we can't show the alert. Update our state
                AlertState.dialogShowing = false
                AlertState.currentDialog = null
            }
        } else {
            alert.actionListener?.onAction()
            AppLogger.getInstance().log("Alert", "Dialog is already shown, ignoring new dialog: $this")
        }
    }

    /**
     * Clears ready and unregisters listeners before dismissing the dialog. dialogShowing is not
     * reset here.
     */
    fun dismissAlert() {
        val wasShowing = AlertState.currentDialog?.isShowing ?: false
        AlertState.ready = false

        // Remove any listeners we have set up
        AlertState.lifecycleListener?.apply { AppManager.appLifecycle!!.removeListener(this) }
        AlertState.lifecycleListener = null
        AlertState.networkListener?.apply { networkManager.removeListener(this) }
        AlertState.networkListener = null

        AlertState.currentDialog?.apply { dismiss() }
    }

    /** Drops every queued and pending alert and dismisses the one on screen (before a restart). */
    fun clearAll() {
        queuedAlerts.clear()
        AlertQueue.getInstance().subject.pending.clear()
        dismissAlert()
    }

    companion object {
        val alerts = ArrayList<AlertShownListener>()
    }

    val queuedAlerts = LimitedQueue<AlertDialogBase>()

    // Forwards the dismissal to the alert's dismiss listener and dismisses the dialog when the app
    // moves to the background.
    class BackgroundDismissListener(val alert: AlertDialogBase, val manager: AlertDialogManager) : AppLifecycleListener {
        // The alert's dismiss listener gets the current dialog before the dismissal. The listener
        // then removes itself, so it fires once.
        override fun onBackground(changed: Boolean) {
            val dismissListener = alert.dismissListener
            if (dismissListener != null) {
                val dialog = AlertState.currentDialog
                if (dialog != null) {
                    dismissListener.onDismiss(dialog)
                }
            }
            manager.dismissAlert()
            AppManager.appLifecycle!!.removeListener(this)
        }

        override fun onForeground(changed: Boolean, restored: Boolean) {}
    }

}
