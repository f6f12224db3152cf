/*
 * Probes whether the backend answers over IPv6 and stores the result in Ipv6Settings.ipv6Allowed
 * and in the logger's diagnostics. executeSuspendingTask builds a one-off OkHttp client whose
 * resolver, Ipv6OnlyDns, keeps only IPv6 addresses. It sends a HEAD request to the base URL of the
 * rest connector's Retrofit, and reportIpv6Error turns known IOException types into short
 * diagnostic messages. The flag ends up true only when the request finishes without an
 * IOException. isCompleted reports the task done whenever the network manager says there is no
 * connection.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SuspendingCoreTask
import java.io.IOException
import java.net.ConnectException
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.Ipv6Settings
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request

class TestIpv6Connectivity(context: Context) : SuspendingCoreTask(context) {
    /**
     * Used as the connect timeout, so a dead IPv6 route fails after one second as a
     * SocketTimeoutException instead of stalling the sequence.
     */
    private val timeoutSeconds = 1L
    private val restConnector = AppManager.appComponent.getRestConnector()

    override suspend fun executeSuspendingTask() {
        // Cleared only in the IOException handler; any other exception propagates, and ipv6Allowed
        // is then not written at all.
        var tempSupported = true
        try {
            // execute() blocks, so the call runs on the IO dispatcher rather than on the caller's
            // thread.
            withContext(Dispatchers.IO) {
                val client = OkHttpClient.Builder()
                    .dns(Ipv6OnlyDns)
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build()
                // A HEAD request to the backend's base address proves it answers over IPv6.
                val baseUrl = restConnector.getRetrofit(client).baseUrl()
                // Closing the response releases the connection. The status code is never checked,
                // so any HTTP reply, even an error status, counts as IPv6 working.
                client.newCall(Request.Builder().url(baseUrl).head().build()).execute().close()
            }
            // Success overwrites any IPv6 exception message that an earlier run recorded.
            AppLogger.getInstance().diagnostics.setIpv6Exception("")
        } catch (e: IOException) {
            AppLogger.getInstance().warn("TestIpv6Connectivity", "IO Exception : $e")
            // When Ipv6OnlyDns returns an empty list, OkHttp reports it as UnknownHostException,
            // which is why that case reads "No Ipv6 addresses returned".
            when (e) {
                is UnknownHostException -> reportIpv6Error("No Ipv6 addresses returned", e)
                is NoRouteToHostException -> reportIpv6Error("No route to host", e)
                is ConnectException -> reportIpv6Error("Connection refused", e)
                is PortUnreachableException -> reportIpv6Error("Port unreachable", e)
                is SocketTimeoutException -> reportIpv6Error("Socket timeout", e)
                else -> {
                    // For IOException types not listed above, the connection state decides the
                    // outcome: offline is reported as no network, and otherwise the full exception
                    // text is stored.
                    if (!AppManager.appComponent.getNetworkManager().isConnected) {
                        reportIpv6Error("Network not available", e)
                    } else {
                        AppLogger.getInstance().warn("TestIpv6Connectivity", "Unknown error - ${e.message}")
                        AppLogger.getInstance().diagnostics.setIpv6Exception("Unknown Error - $e")
                    }
                }
            }
            tempSupported = false
        }
        Ipv6Settings.ipv6Allowed = tempSupported
        AppLogger.getInstance().info("TestIpv6Connectivity", "Ipv6: ${if (Ipv6Settings.ipv6Allowed) "allowed" else "not allowed"}")
        AppLogger.getInstance().diagnostics.supportsIpv6Address(Ipv6Settings.ipv6Allowed)
    }

    override fun isCompleted(): Boolean = !AppManager.appComponent.getNetworkManager().isConnected

    /**
     * The log line carries the exception's message, but diagnostics keep only the short message.
     */
    private fun reportIpv6Error(message: String, e: IOException) {
        AppLogger.getInstance().warn("TestIpv6Connectivity", "$message - ${e.message}")
        AppLogger.getInstance().diagnostics.setIpv6Exception(message)
    }

    /** Resolves a host name to its IPv6 addresses only. */
    object Ipv6OnlyDns : Dns {
        /**
         * getAllByName returns addresses of both families. The full list is logged before
         * filtering, so a host with only IPv4 addresses shows them in the log and still yields an
         * empty result.
         */
        override fun lookup(hostname: String): List<InetAddress> = try {
            InetAddress.getAllByName(hostname)
                .toList()
        } catch (ex: NullPointerException) {
            // getAllByName may throw NullPointerException instead of UnknownHostException
            throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply {
                initCause(
                    ex
                )
            }
        }.also {
            AppLogger.getInstance().info("TestIpv6Connectivity", "addresses returned by DNS: $it")
        }.filterIsInstance<Inet6Address>()
    }

}
