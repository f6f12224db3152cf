package com.symerex.client.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

/**
 * The device's identity as the backend and the support texts see it.
 */
object DeviceUtils {

    /** The device's Android id (Settings.Secure.ANDROID_ID), "" when the device has none. */
    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** The id this app instance sends as client_device_id (the device id); "" before the app has a context. */
    @JvmStatic
    fun getClientDeviceId(context: Context?): String = if (context == null) "" else getDeviceId(context)

    /** The name the user gave the device, or else its maker and model. */
    @JvmStatic
    fun getDeviceName(context: Context): String =
        Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
            ?: (Build.MANUFACTURER + " " + Build.MODEL)

    /** The app's version name, "" when the package cannot be read. */
    @JvmStatic
    fun getClientVersion(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}
