/*
 * Restarts the app when a broadcast arrives. It launches the startup activity, passing the current
 * activity, which may be null, and then kills its own process.
 */
package com.symerex.client.connect.mobile

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.log.AppLogger

class LmaoLaunchReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AppLogger.getInstance().debug(
            "AppManager",
            "#### Restarting application as launched from LMAO ####"
        )
        val activity: Activity? = AppManager.appLifecycle?.currentActivity
        // The `!!` throws if no app lifecycle has been set.
        val appLifecycle: AppLifecycle = AppManager.appLifecycle!!
        appLifecycle.launchStartupActivity(activity)

        android.os.Process.killProcess(android.os.Process.myPid())
    }
}
