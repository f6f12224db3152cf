/*
 * Startup waits here until runtime permissions are granted, and it is skipped below Android M or
 * once all of them are held. execute asks through the current activity, with a callback that
 * completes the task on success. If the request is interrupted, the callback registers a lifecycle
 * listener. On the next foreground, that listener either asks again through a subscription or
 * clears the don't-ask-again preference and completes. onFinished removes the listener and ends
 * that subscription.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import android.os.Build
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.device.FunctionAction
import com.symerex.client.connect.core.lifecycle.AppLifecycleListener
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.PermissionManager
import com.symerex.client.connect.core.util.AppPreferences as SharedPrefsManager
import java.util.concurrent.TimeUnit
import rx.Observable

class PermissionsCheck(context: Context,
                       val permissionManager: PermissionManager) : SequencerTask(context) {
    /**
     * Created once in execute and reused, so every request and any re-request report to this task.
     */
    var permissionCallback: PermissionCallback? = null
    val appLifecycleListener: AppLifecycleListener = object : AppLifecycleListener {
        override fun onForeground(firstOpen: Boolean, wasInterrupted: Boolean) {
            // Removed at once, so each interruption gets one foreground reaction. A later
            // interruption registers the listener again.
            AppManager.appLifecycle.removeListener(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionManager.hasAllPermissions()) {
                AppLogger.getInstance().debug("PermissionsCheck",
                        "App Foreground - Delaying permission request for 300 ms to avoid empty/no Activity issue!")
                // A pending re-request is dropped before a new one is made, so foregrounding twice
                // does not ask twice.
                subscription?.unsubscribe()
                subscription = Observable.J(300,
                        TimeUnit.MILLISECONDS)
                        .y(bd.a_2.a())
                        .D(FunctionAction({
                            AppLogger.getInstance().debug("PermissionsCheck",
                                    "permission check subscription triggered")
                            permissionManager
                                    .requestPermissions(AppManager.currentActivity(), permissionCallback)
                                    .z()
                            subscription?.unsubscribe()
                        }, 16))
            } else {
                // Permissions are now all held, or the platform is below M, so the preference goes
                // back to false before the task completes.
                SharedPrefsManager.getInstance().editor
                        .putBoolean("dont_ask_again_permission_mode", false)
                        .apply()
                taskComplete()
            }
        }

        override fun onBackground(closed: Boolean) {}
    }
    var subscription: zc.s_2? = null
    override fun execute() {
        // A callback that already exists is kept, so its link to this task and its listener stay
        // the same on repeated runs.
        if (permissionCallback == null) permissionCallback = PermissionCallback(this)
        val activity = AppManager.currentActivity()
        permissionManager.requestPermissions(activity, permissionCallback).z()
    }

    override fun isCompleted(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionManager.hasAllPermissions()
    }

    /**
     * Runs when the task ends by either path. Without it, a later foreground could request
     * permissions again after the sequence has moved on.
     */
    public override fun onFinished() {
        AppManager.appLifecycle.removeListener(appLifecycleListener)
        if (subscription != null) {
            subscription?.unsubscribe()
            subscription = null
        }
    }

    class PermissionCallback(val check: PermissionsCheck) : PermissionManager.PermissionResultListener {
        override fun onInterrupted() {
            AppLogger.getInstance().debug("PermissionsCheck",
                    "Permission Check Interrupted! Register to AppLifecycle events!")
            // The task is not ended here; it stays pending until the app comes back to the
            // foreground.
            AppManager.appLifecycle.addListener(check.appLifecycleListener)
        }

        override fun onSuccess() {
            check.taskComplete()
        }
    }
}
