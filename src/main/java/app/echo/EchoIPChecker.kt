package app.echo

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.CallbackAdapter
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.util.NetworkUtil
import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate

/**
 * ip starts empty and verifying starts false. This class does not change either field.
 */
class EchoIPChecker (val networkManager: NetworkManager) {
    val networkListener = NetworkListener()
    var verifying = false
    var ip = ""

    /** The public IP address found, under the name ClientUtils reads it by ("" until known). */
    val publicIp: String
        get() = ip

    /** True while the check follows the network (its listener registered with the network manager); logout turns it off. */
    var enabled = false

    /** The check that runs on each network connect ([networkListener]). */
    val task: NetworkListener
        get() = networkListener

    /** Where the check is scheduled: the network manager's listeners (cancel(task) stops it). */
    val scheduler: NetworkManager
        get() = networkManager

    /**
     * Nested class that is notified via the NetworkManager whenever the network connection status changes.
     * On network connected, we will attempt to verify our IP address.
     * On network disconnected, we only log the event.
     */
    inner class NetworkListener : NetworkManager.NetworkListener {

        override fun onNetworkConnected(connectionType: NetworkUtil.ConnectionType) {
            AppLogger.getInstance().info("EchoIPChecker", "Network connected. Verifying IP...")

            // Each connect event builds a new source, so every reconnect starts its own check.
            // verifying is not consulted here.
            val source = CompletableCreate(CallbackAdapter(this@EchoIPChecker, 11))
            source.onErrorComplete().subscribe()
        }

        override fun onNetworkDisconnected() {
            AppLogger.getInstance().info("EchoIPChecker", "Network disconnected.")
        }

    }

}
