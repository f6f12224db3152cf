/*
 * getNetworkType reads the active network from ConnectivityManager and maps its transport type,
 * and for mobile networks its subtype, to a NetworkType. getNetworkInfo then folds that
 * NetworkType into the coarser ConnectionType. An instance captures that pair once when
 * getInstance creates it, and the pair never changes afterwards. The availability checks all come
 * down to whether the active network reports that it is connected.
 */
package com.symerex.client.util

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import android.telephony.TelephonyManager

/**
 * Reads the device's connectivity: whether it is online, on what kind of network, metered or in airplane
 * mode. Without a context (a screen already gone) the device counts as offline.
 */
class NetworkUtil private constructor(context: Context) {

    /** The network in use when this was made. */
    @JvmField
    val networkInfo: NetworkInfo = getNetworkInfo(context)

    /** How the device is connected, as listeners are told. */
    enum class ConnectionType(val value: String) {
        NONE("none"),
        WIFI("wifi"),
        ETHERNET("ethernet"),
        CELLULAR("cellular")
    }

    /** The network in use: its detailed [type] and its [networkType] (also the analytics label). */
    class NetworkInfo(@JvmField val type: NetworkType, @JvmField val networkType: ConnectionType) {
        /**
         * This is another name for networkType and returns the same value.
         */
        val gaNetworkType: ConnectionType
            get() = networkType

        /**
         * For example, an LTE network prints as "4g".
         */
        override fun toString(): String = type.value
    }

    companion object {

        /**
         * Each call builds a new snapshot. Nothing is cached here.
         */
        @JvmStatic
        fun getInstance(context: Context): NetworkUtil = NetworkUtil(context.applicationContext ?: context)

        /**
         * A null context, a missing service or no active network all yield null, which the callers
         * treat as offline or NONE.
         */
        @Suppress("DEPRECATION")
        private fun active(context: Context?): android.net.NetworkInfo? =
            (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo

        @JvmStatic
        fun isNetworkAvailable(context: Context?): Boolean = active(context)?.isConnected == true

        /**
         * isConnected and isNetworkConnected give the same answer as isNetworkAvailable, and
         * isOffline gives its negation.
         */
        @JvmStatic
        fun isConnected(context: Context?): Boolean = isNetworkAvailable(context)

        @JvmStatic
        fun isNetworkConnected(context: Context?): Boolean = isNetworkAvailable(context)

        @JvmStatic
        fun isOffline(context: Context?): Boolean = !isNetworkAvailable(context)

        /**
         * This returns false when the context is null or the service is missing.
         */
        @JvmStatic
        fun isMetered(context: Context?): Boolean =
            (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.isActiveNetworkMetered == true

        /**
         * When the setting is absent, the default of 0 makes this read as off.
         */
        @JvmStatic
        fun isAirplaneModeOn(context: Context): Boolean =
            Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0

        @JvmStatic
        @Suppress("DEPRECATION")
        fun getNetworkType(context: Context): NetworkType {
            val info = active(context)
            // A network that exists but is not yet connected also counts as NONE.
            if (info == null || !info.isConnected) {
                return NetworkType.NONE
            }
            return when (info.type) {
                ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
                ConnectivityManager.TYPE_ETHERNET -> NetworkType.ETHERNET
                // Only mobile networks are refined by subtype. Any other transport type falls to
                // CELLULAR.
                ConnectivityManager.TYPE_MOBILE -> cellularType(info.subtype)
                else -> NetworkType.CELLULAR
            }
        }

        @JvmStatic
        fun getNetworkInfo(context: Context): NetworkInfo {
            val type = getNetworkType(context)
            // Every cellular generation and CELLULAR itself become ConnectionType.CELLULAR. For
            // example, LTE gives _4G as the type and CELLULAR as the connection type.
            val connection = when (type) {
                NetworkType.NONE -> ConnectionType.NONE
                NetworkType.WIFI -> ConnectionType.WIFI
                NetworkType.ETHERNET -> ConnectionType.ETHERNET
                else -> ConnectionType.CELLULAR
            }
            return NetworkInfo(type, connection)
        }

        /** The generation of a mobile network from its TelephonyManager network type. */
        private fun cellularType(subtype: Int): NetworkType = when (subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> NetworkType._2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkType._3G
            // IWLAN is counted as 4G. Subtypes not listed here, such as an unknown one, give
            // CELLULAR.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> NetworkType._4G
            TelephonyManager.NETWORK_TYPE_NR -> NetworkType._5G
            else -> NetworkType.CELLULAR
        }
    }
}
