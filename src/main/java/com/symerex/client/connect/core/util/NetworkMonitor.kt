/*
 * Suspends until the network manager reports a disconnect or the timeout elapses, whichever comes
 * first. A delaying job and a listener-driven async race inside a select, and both are cancelled
 * once it returns.
 */
package com.symerex.client.connect.core.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.sync.Mutex

internal class NetworkMonitor(private val networkManager: NetworkManager) {

    enum class AwaitDisconnectResult {
        NETWORK_DISCONNECTED,
        TIMEOUT
    }

    suspend fun awaitNetworkDisconnect(
            timeoutSeconds: Long): AwaitDisconnectResult {
        // The delay is in milliseconds, so 5 seconds become 5000; this job finishing yields
        // TIMEOUT.
        val timeoutJob = CoroutineScope(Dispatchers.Main).launch {
            delay(timeoutSeconds * 1000)
        }
        val networkDisconnectAsync = CoroutineScope(Dispatchers.Main).async {
            // Starts locked; the listener releases it once the network goes down
            val mutex = Mutex(locked = true)
            val networkListener = object : NetworkManager.NetworkListener {
                override fun onNetworkDisconnected() {
                    networkManager.removeListener(this)
                    mutex.unlock()
                }
            }

            networkManager.addListener(networkListener)

            // The listener is added before isConnected is read, so a disconnect between these
            // steps still unlocks the mutex. If the network is already down, the coroutine ends at
            // once and the result is NETWORK_DISCONNECTED.
            try {
                if (networkManager.isConnected) {
                    mutex.lock()
                }
            } finally {
                networkManager.removeListener(networkListener)
            }
        }
        return try {
            select<AwaitDisconnectResult> {
                timeoutJob.onJoin {
                    AwaitDisconnectResult.TIMEOUT
                }
                networkDisconnectAsync.onAwait {
                    AwaitDisconnectResult.NETWORK_DISCONNECTED
                }
            }
        } finally {
            // These scopes are not children of the caller, so both jobs must be cancelled here.
            timeoutJob.cancel()
            networkDisconnectAsync.cancel()
        }
    }
}
