/*
 * Holds startup until the device is online and the internet can be reached. Depending on the
 * connection, airplane mode and whether startup has already finished, it checks right away, opens
 * the airplane-mode settings and fails, or polls for a network once a second. A failed check shows
 * a retry alert, and each retry runs the check again, so the task only completes after a check
 * succeeds. A shared listener in the companion object restarts the app when the internet comes
 * back after startup while nobody is logged in.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import app.error.ErrorDialog
import com.symerex.client.connect.core.lifecycle.LifecycleTracker
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.connect.core.util.RestartableActivity
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.util.NetworkUtil
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import com.symerex.client.connect.core.ui.alert.ErrorType
import rx.schedulers.Schedulers

class NetworkCheck(context: Context?,
                   val networkManager: NetworkManager,
                   authController: AuthController) : SequencerTask(context) {
    /**
     * Holds the one-second polling stream from the waiting branch of execute. It is unsubscribed
     * before being replaced and once polling ends.
     */
    var subscription: Subscription? = null

    /**
     * Runs the check on the io scheduler. A false result or an error leads to the alert rather
     * than to taskError, so the task keeps waiting.
     */
    fun verifyInternetOrShowAlert() {
        networkManager.hasInternetAccess().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe({ isConnected ->
                    if (java.lang.Boolean.TRUE == isConnected) {
                        AppManager.appComponent.getLoginController()
                        taskComplete()
                    } else {
                        showNoInternetAlert()
                    }
                }, { showNoInternetAlert() })
    }

    /** The no-internet alert: its retry checks the connection again, the task waits meanwhile. */
    fun showNoInternetAlert() {
        // Posted to the main thread: an alert handed over from the check's thread before the screen resumed would be
        // queued and then dropped (not deferrable) when the screen takes the queue.
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            val builder = ErrorDialog.Builder(ErrorType.NETWORK_ERROR)
            builder.prepare()
            builder.setRetryAction({ verifyInternetOrShowAlert() })
            builder.show()
        }
    }

    /**
     * The listener is added on every run, and NetworkManager calls it on later changes in internet
     * state.
     */
    override fun execute() {
        networkManager.listeners.add(networkStateListener)
        when {
            networkManager.isConnected -> {
                verifyInternetOrShowAlert()
            }
            // This branch is only taken while initial startup is still running. It sends the user
            // to the settings screen and fails the task.
            NetworkUtil.isAirplaneModeOn(networkManager.appContext) && !AppManager.appLifecycle.isStartupComplete -> {
                NetworkManager.openAirplaneSettings(context)
                taskError(Exception("airplane mode taskError"))
            }
            // The first branch already handled the connected case, so this means offline after
            // startup; the check fails and the alert appears at once.
            !networkManager.isConnected && AppManager.appLifecycle.isStartupComplete -> {
                verifyInternetOrShowAlert()
            }
            else -> {
                AppLogger.getInstance().info("Network", "Waiting on Network...")
                subscription?.unsubscribe()
                // Tick values start at 0 after one second, so the value 30 arrives at about 31
                // seconds. With no network by then, polling stops and the alert is shown.
                subscription = Observable.interval(1, 1,
                        TimeUnit.SECONDS,
                        Schedulers.computation()).subscribe({ elaspedSec: Long ->
                            AppLogger.getInstance().error("Network", "Failed to acquire network. Waiting on network...")
                            if (networkManager.isConnected) {
                                subscription?.unsubscribe()
                                verifyInternetOrShowAlert()
                            } else if (elaspedSec >= 30) {
                                subscription?.unsubscribe()
                                showNoInternetAlert()
                            }
                        })
            }
        }
    }

    /**
     * This always returns false, so the task runs every time. It is also used as a hook to record
     * the network type for crash reports.
     */
    override fun isCompleted(): Boolean {
        Crashlytics.setKey("network_type", NetworkUtil.getNetworkInfo(context).networkType.value)
        return false
    }

    companion object {
        /**
         * Shared by all instances, so it stays registered with NetworkManager after the task has
         * finished.
         */
        val networkStateListener: NetworkManager.NetworkListener =
                object : NetworkManager.NetworkListener {
                    override fun onInternetUnavailable() {
                        AppLogger.getInstance().debug("Network", "onInternetUnavailable()")
                    }

                    override fun onInternetAvailable() {
                        AppLogger.getInstance().debug("Network", "onInternetAvailable()")
                        val controller = AppManager.appComponent.getLoginController()
                        val appLifecycle = AppManager.appLifecycle
                        val startup = appLifecycle.startupSequence
                        // The restart only happens after startup has completed, with no sequence
                        // running again, and when no login is done or under way.
                        if (appLifecycle.isStartupComplete && !startup.started && !controller
                                .isLoggedInOrLoggingIn()) {
                            AppLogger.getInstance().debug("Network", "Restart app to ensure login.")
                            val activity = appLifecycle.currentActivity
                            var restartedInstance = false
                            // A restartable activity restarts in place, after the startup sequence
                            // and the tracked session are reset.
                            if (activity is RestartableActivity) {
                                startup.reset()
                                LifecycleTracker.getInstance().resetSession()
                                (activity as RestartableActivity).restart()
                                restartedInstance = true
                            }
                            // Otherwise launching the startup activity is queued on the on-resume
                            // handler, so it runs when an activity next resumes.
                            if (!restartedInstance) {
                                val task = { appLifecycle.launchStartupActivity() }
                                val handler = appLifecycle.onResumeTaskHandler
                                AppLogger.getInstance().debug("OnResumeTaskHandler", "Add task onResume")
                                handler.tasks.add(task)
                                val current = handler.activityProvider.invoke()
                                // Run pending tasks right away if the current activity is resumed
                                if (current is ComponentActivity
                                        && current.lifecycle.currentState >= Lifecycle.State.RESUMED) {
                                    // Runs the queue at once when already on the main thread, and
                                    // posts it there otherwise.
                                    if (Looper.getMainLooper() == Looper.myLooper()) {
                                        handler.runTasks()
                                    } else {
                                        handler.mainHandler.post { handler.runTasks() }
                                    }
                                }
                            }
                        }
                    }
                }
    }
}
