/*
 * Dismisses the owner's alert whenever a network connection of any type comes up; disconnects are
 * ignored.
 */
package alert

import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.util.NetworkUtil

class NetworkListener(val owner: AlertDialogManager) : NetworkManager.NetworkListener {

    override fun onNetworkConnected(type: NetworkUtil.ConnectionType) {
        this.owner.dismissAlert()
    }

    override fun onNetworkDisconnected() {
    }
}
