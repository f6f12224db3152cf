/*
 * Dismisses a MobiAlertDialog once the network manager reports that internet is available, but
 * only while the dialog is showing and its window's decor view exists. Loss of connectivity is
 * ignored.
 */
package alert

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.NetworkManager

class NetworkAlertListener(val alert: MobiAlertDialog) : NetworkManager.NetworkListener {

    override fun onInternetAvailable() {
        AppLogger.getInstance().debug("MobiAlert", "Internet Available.")
        if (alert.isShowing && alert.window?.decorView != null && alert.window?.decorView?.isAttachedToWindow != false) {
            AppLogger.getInstance().debug("MobiAlert", "Dismissing the alert")
            alert.dismiss()
        }
    }

    override fun onInternetUnavailable() {
        // Do nothing
    }
}
