/*
 * Registers a dialog's network listener each time the dialog is shown. Any listener left from an
 * earlier show is first removed from the network manager, so the dialog keeps only one registered.
 * The new listener fires at once if the manager already reports a connection.
 */
package alert

import android.content.DialogInterface
import com.symerex.client.connect.core.AppManager

class AlertShowListener2(val alert: MobiAlertDialog, val networkListener: NetworkAlertListener) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        alert.networkListener?.let {
            AppManager.dependencies.getNetworkManager().listeners.remove(it)
            alert.networkListener = null
        }

        alert.networkListener = networkListener
        val manager = AppManager.dependencies.getNetworkManager()
        manager.listeners.add(networkListener)
        if (manager.isConnected) {
            networkListener.onInternetAvailable()
        }
    }
}
