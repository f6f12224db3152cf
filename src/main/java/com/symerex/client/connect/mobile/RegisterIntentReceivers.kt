/*
 * Startup task that registers the app's two dynamic broadcast receivers and stores them on
 * MobileAppManager, so that onTerminate can unregister them. One receiver listens for the action
 * named by the application_restart string resource, the other for system locale changes.
 */
package com.symerex.client.connect.mobile

import android.content.Intent
import android.content.IntentFilter
import com.symerex.client.connect.core.AppManagerTasks

object MobileAppManagerTasks {
    class RegisterIntentReceivers : AppManagerTasks.Task() {
        override fun execute() {
            // Throws if the running app is not a MobileAppManager.
            val appManager: MobileAppManager = AppManagerTasks.Task.getApp() as MobileAppManager
            var intentFilter: IntentFilter =
                IntentFilter(AppManagerTasks.Task.getApp().getString(R.string.application_restart))
            appManager.lmaoLaunchReceiver =
                LmaoLaunchReceiver()

            appManager.registerReceiver(
                appManager.lmaoLaunchReceiver,
                intentFilter
            )
            intentFilter = IntentFilter(Intent.ACTION_LOCALE_CHANGED)
            appManager.localeChangeReceiver =
                LocaleChangeReceiver()
            appManager.registerReceiver(
                appManager.localeChangeReceiver,
                intentFilter
            )
        }
    }
}
