package com.symerex.client.connect.core.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.symerex.client.util.NetworkUtil
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Watches the default network and tells its listeners when a network comes or goes, and when
 * internet access (a validated network) is gained or lost. Listeners are called on the main thread.
 */
class NetworkManager(context: Context) {

    /** Told of network and internet changes; every method does nothing unless overridden. */
    interface NetworkListener {
        fun onNetworkConnected(connectionType: NetworkUtil.ConnectionType) {}
        fun onNetworkDisconnected() {}
        fun onInternetAvailable() {}
        fun onInternetUnavailable() {}
    }

    val appContext: Context = context.applicationContext ?: context

    /** A set, so a listener added twice is told once; listeners may remove themselves while told. */
    val listeners: MutableSet<NetworkListener> = CopyOnWriteArraySet()

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Last internet state reported, null before the first report. */
    private var internetAvailable: Boolean? = null

    val isConnected: Boolean
        get() = NetworkUtil.isNetworkAvailable(appContext)

    init {
        val connectivity = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        connectivity?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                val type = NetworkUtil.getNetworkInfo(appContext).networkType
                mainHandler.post { listeners.forEach { it.onNetworkConnected(type) } }
            }

            override fun onLost(network: Network) {
                mainHandler.post {
                    listeners.forEach { it.onNetworkDisconnected() }
                    onConnectivityChanged(false)
                }
            }

            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                val validated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                mainHandler.post { onConnectivityChanged(validated) }
            }
        })
    }

    fun addListener(listener: NetworkListener) {
        listeners.add(listener)
    }

    /** Stops calling [listener] back (the same as [removeListener]), as a scheduled network check is cancelled. */
    fun cancel(listener: NetworkListener) = removeListener(listener)

    fun removeListener(listener: NetworkListener) {
        listeners.remove(listener)
    }

    /** Reports a change of internet access; the same state twice in a row is reported once. */
    fun onConnectivityChanged(hasInternet: Boolean) {
        if (internetAvailable == hasInternet) return
        internetAvailable = hasInternet
        listeners.forEach {
            if (hasInternet) it.onInternetAvailable() else it.onInternetUnavailable()
        }
    }

    /** True when the active network has been validated as reaching the internet. */
    fun hasInternetAccess(): Single<Boolean> = Single.fromCallable {
        val connectivity = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val capabilities = connectivity?.getNetworkCapabilities(connectivity.activeNetwork)
        capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * Succeeds with true once a network is connected: at once when one already is, otherwise on
     * the next onNetworkConnected. Disposing before that stops the wait.
     */
    fun awaitConnection(): Single<Boolean> = Single.create { emitter ->
        if (isConnected) {
            emitter.onSuccess(true)
        } else {
            val listener = object : NetworkListener {
                override fun onNetworkConnected(connectionType: NetworkUtil.ConnectionType) {
                    removeListener(this)
                    emitter.onSuccess(true)
                }
            }
            addListener(listener)
            emitter.setCancellable { removeListener(listener) }
        }
    }

    companion object {
        /** Opens the system airplane-mode settings so the user can turn it off. */
        @JvmStatic
        fun openAirplaneSettings(context: Context) {
            startSettings(context, Settings.ACTION_AIRPLANE_MODE_SETTINGS)
        }

        /** Sends the user from a network error to the system wireless settings. */
        @JvmStatic
        fun handleNetworkError(activity: Activity) {
            startSettings(activity, Settings.ACTION_WIRELESS_SETTINGS)
        }

        private fun startSettings(context: Context, action: String) {
            val intent = Intent(action)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
