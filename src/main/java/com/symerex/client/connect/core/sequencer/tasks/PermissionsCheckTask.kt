/*
 * Requests runtime permissions during startup through PermissionFlow and completes the task once
 * they are granted. execute sets the task's PermissionCallback and a result listener, registers
 * ForegroundListener, and requests permissions on the main thread for the current activity. On the
 * next foreground, the listener unregisters itself. If permissions are still missing, it
 * re-requests them after a 300 ms timer; otherwise it clears the don't-ask preference and
 * completes. onFinished removes the listener, the pending timer and the result listener.
 * isCompleted is true below Android M or when PermissionFlow reports the permissions granted.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import android.os.Build
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycleListener as LifecycleListener
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.PermissionFlow
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.TimeUnit

private const val TAG = "PermissionsCheck"

class PermissionsCheckTask(context: Context, val permissionHelper: PermissionFlow) : SequencerTask(context) {
    /**
     * Pending 300 ms re-request timer. It is disposed before a new timer is set, after it fires,
     * and in onFinished.
     */
    var permissionSubscription: Disposable? = null

    val foregroundListener = ForegroundListener(this)

    var permissionCallback: PermissionCallback? = null

    override fun execute() {
        // Created once per task instance and reused, including by PermissionCheckSubscriber on
        // re-requests.
        if (permissionCallback == null) {
            permissionCallback = PermissionCallback(this)
        }
        val activity = AppManager.appLifecycle.currentActivity()
        permissionHelper.callback = permissionCallback
        // The user's answer to the prompt completes the task once granted; a denial waits for the
        // next foreground (ForegroundListener asks again).
        permissionHelper.resultListener = { granted -> if (granted) taskComplete() }
        // Because onForeground removes this listener, only the first foreground after execute is
        // handled; a timer-driven re-request does not register it again.
        AppManager.appLifecycle.addListener(foregroundListener)
        // fromAction with subscribeOn(mainThread) runs requestPermissions on the main thread
        // whatever thread execute was called from.
        Completable.fromAction { permissionHelper.requestPermissions(activity) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    /**
     * Devices below Android M (API 23) count as completed without any request.
     */
    override fun isCompleted(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionFlow.isGranted()

    /**
     * Clearing resultListener means a later grant no longer calls taskComplete on this finished
     * task.
     */
    override fun onFinished() {
        AppManager.appLifecycle.removeListener(foregroundListener)
        permissionSubscription?.dispose()
        permissionSubscription = null
        permissionHelper.resultListener = null
    }

    class ForegroundListener constructor(private val task: PermissionsCheckTask) : LifecycleListener {
        override fun onForeground(background: Boolean, first: Boolean) {
            // Unregisters first, so each registration handles exactly one foreground event.
            AppManager.appLifecycle.removeListener(this)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionFlow.isGranted()) {
                AppLogger.getInstance().debug(TAG, "App Foreground - Delaying permission request for 300 ms to avoid empty/no Activity issue!")
                task.permissionSubscription?.dispose()
                // Any earlier timer is disposed first, so at most one delayed re-request is
                // pending.
                task.permissionSubscription = Observable.timer(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PermissionCheckSubscriber(task))
            } else {
                val prefs = AppPreferences.getInstance()
                // Granted, or pre-M: the don't-ask flag is reset to false before the task
                // completes.
                prefs.editor.putBoolean(KEY_PERMISSION_DONT_ASK_FLAG, false).apply()

                task.taskComplete()
            }
        }

        override fun onBackground(ui: Boolean) {
            // noop
        }

        class PermissionCheckSubscriber constructor(val task: PermissionsCheckTask) : Consumer<Long> {
            override fun accept(delay: Long) {
                AppLogger.getInstance().debug(TAG, "permission check subscription triggered")

                val activity = AppManager.appLifecycle.currentActivity()

                // Reassigns the task's callback before asking again, the same way execute does.
                task.permissionHelper.callback = task.permissionCallback
                Completable.fromAction { task.permissionHelper.requestPermissions(activity) }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()

                // The timer tick has already been delivered, so this only releases the stored
                // subscription.
                task.permissionSubscription?.dispose()
            }
        }
    }

    /**
     * Holds only a reference to its task; the class declares no members of its own.
     */
    class PermissionCallback constructor(val task: PermissionsCheckTask)

    companion object {
        private const val KEY_PERMISSION_DONT_ASK_FLAG = "dont_ask_again_permission_mode"
    }
}
