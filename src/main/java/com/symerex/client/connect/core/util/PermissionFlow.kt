package com.symerex.client.connect.core.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.launcher.DeferredTask
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.tasks.PermissionsCheckTask

/**
 * The app's runtime permission flow (the location permissions the location and DMA checks need):
 * one request at a time; after the user chose "don't ask again" (mode 2) the app's settings page
 * is opened instead of the system prompt.
 */
class PermissionFlow private constructor() {
    /** True while a request is showing; a second request meanwhile only logs. */
    var inProgress = false

    /** 1 asks with the system prompt, 2 sends the user to the app's settings. */
    var mode = 1

    /** The start-up task waiting on this flow. */
    var callback: PermissionsCheckTask.PermissionCallback? = null

    /** Told whether every permission was granted when the user answers. */
    var resultListener: ((Boolean) -> Unit)? = null

    /** Starts the flow on [activity] unless one is running (DeferredTask kind 4). */
    fun requestPermissions(activity: Activity?) {
        DeferredTask(4, this, activity).run()
    }

    fun showPermissionScreen(activity: Activity?) {
        if (activity == null) {
            inProgress = false
            return
        }
        if (mode == 2) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            activity.startActivity(intent)
            inProgress = false
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE)
        }
    }

    /** The answer to a request; a denial the system will not ask again is remembered. */
    fun onPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray, context: Context) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        inProgress = false
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (!granted && context is Activity &&
            permissions.none { ActivityCompat.shouldShowRequestPermissionRationale(context, it) }
        ) {
            AppPreferences.getInstance().editor.putBoolean(DONT_ASK_AGAIN_KEY, true).apply()
        }
        AppLogger.getInstance().debug(TAG, "Permissions granted: $granted")
        resultListener?.invoke(granted)
    }

    companion object {
        private const val TAG = "PermissionFlow"
        const val REQUEST_CODE = 4101
        const val DONT_ASK_AGAIN_KEY = "dont_ask_again_permission_mode"
        val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        private val instance = PermissionFlow()

        @JvmStatic
        fun getInstance(): PermissionFlow = instance

        /** True when every permission of the flow is granted to the app. */
        @JvmStatic
        fun isGranted(): Boolean {
            val context = AppManager.appContext ?: return false
            return PERMISSIONS.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        }
    }
}
