/*
 * An AlertDialog that logs its lifecycle and, while shown, swaps out the logger's content info and
 * can watch network state. onStart saves the current screen name and content info and installs a
 * blank ContentInfo. onStop restores the saved info, logs a viewed-alert event for the saved
 * screen and unregisters any network listener. When dismissOnButtonPress is false, onCreate
 * replaces the three button click listeners so that presses do not auto-dismiss the dialog.
 * watchNetwork must be set before onStart for the show listener to be installed.
 */
package alert

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.log.event.screen.ViewedAlertEvent

class MobiAlertDialog(context: Activity) : AlertDialog(context, 2132083124) {
    var buttonListener: AlertClickListener? = null
    var contentInfo: ContentInfo? = null
    var dismissOnButtonPress = true
    var screenName = ""
    var watchNetwork = false
    var networkListener: NetworkAlertListener? = null

    /**
     * Clears the shared current-alert record on every call, before the dialog closes.
     */
    override fun dismiss() {
        AppLogger.getInstance().debug("MobiAlert", "dismiss()")
        AlertDialogBase.clearCurrent()
        super.dismiss()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!dismissOnButtonPress) {
            AppLogger.getInstance().debug("MobiAlert", "disable Dismiss on button press()")
            // getButton only returns buttons once the dialog is created, so this runs after
            // super.onCreate. The values -1, -3 and -2 are the positive, neutral and negative
            // button constants.
            val positiveButton = this.getButton(-1)
            positiveButton.setOnClickListener(ClickDispatcher(this, 0))
            this.getButton(-3).setOnClickListener(ActionClickListener(this, 0))
            this.getButton(-2).setOnClickListener(app.ui.util.ClickDispatcher(this, 1))
        }
    }

    override fun onDetachedFromWindow() {
        AppLogger.getInstance().debug("MobiAlert", "onDetachedFromWindow()")
        super.onDetachedFromWindow()
    }

    public override fun onStart() {
        AppLogger.getInstance().debug("MobiAlert", "onStart()")
        super.onStart()
        screenName = AppLogger.getInstance().screenTracker.ScreenName
        contentInfo = AppLogger.getInstance().contentInfo
        AppLogger.getInstance().contentInfo = ContentInfo()
        // An alert that starts while the app is not in the foreground records that user
        // interaction is required.
        if (AppManager.appLifecycle!!.visibilityState != AppLifecycle.State.FOREGROUND) {
            AppLogger.getInstance().devStartupInfo.reqUserInteraction = true
        }

        if (watchNetwork) {
            val listener = NetworkAlertListener(this)
            // Registration is deferred to the moment the dialog is shown, through
            // AlertShowListener2.
            this.setOnShowListener(AlertShowListener2(this, listener))
        }
    }

    public override fun onStop() {
        AppLogger.getInstance().debug("MobiAlert", "onStop()")
        super.onStop()
        AppLogger.getInstance().contentInfo = contentInfo
        AppLogger.getInstance().logEvent(ViewedAlertEvent(screenName))
        // This pairs with the registration in AlertShowListener2, so a stopped dialog is removed
        // from the manager's listeners.
        networkListener?.let {
            AppManager.dependencies.getNetworkManager().listeners.remove(it)
            networkListener = null
        }
    }
}
