/*
 * Holds the startup sequence until the device has a network and verified internet access. execute
 * registers the shared NetworkStateListener and gives it the current state. It then takes one of
 * four paths: check internet access now, open airplane-mode settings and fail, check anyway if
 * startup has already started, or poll every second for a network. checkInternetAccess runs
 * networkManager.hasInternetAccess on the io scheduler. A positive result completes the task or
 * restarts the app lifecycle. A negative result or an error shows an alert whose retry action
 * calls checkInternetAccess again. NetworkStateListener is one object shared by all instances, and
 * it may restart the app when internet returns during startup while no login is under way.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import alert.AlertDialogBase
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AlertHelper
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.connect.core.util.RestartableActivity
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.util.DefaultOptions
import com.symerex.client.util.NetworkUtil
import java.util.concurrent.TimeUnit

private const val TAG = "Network"

class NetworkCheckTask(context: Context?, val networkManager: NetworkManager, val authController: AuthController) : SequencerTask(context) {

    /**
     * Handle to the one-second network poll. It is disposed before a new poll is created and on
     * the first tick that finds a network.
     */
    var pollingSubscription: io.reactivex.rxjava3.disposables.Disposable? = null

    override fun execute() {
        // NetworkStateListener is a singleton object, so every task instance registers the same
        // listener.
        networkManager.listeners.add(NetworkStateListener)

        /* initialize call based on the current connection state. */
        if (networkManager.isConnected) {
            // Called directly so the listener acts on the current state at once instead of waiting
            // for a change event.
            NetworkStateListener.onInternetAvailable()
        } else {
            NetworkStateListener.onInternetUnavailable()
        }
        val networkContext = networkManager.appContext
        // Branch order: an available network wins over airplane mode. Airplane mode is handled
        // only when not running on Fire TV.
        if (NetworkUtil.isNetworkAvailable(networkContext)) {
            checkInternetAccess()
        } else if (NetworkUtil.isAirplaneModeOn(networkContext) && !AppManager.isFireTV()) {
            AppLogger.getInstance().info(TAG, "Airplane mode enabled.")
            // Opens the settings and fails the task immediately, without waiting for the user to
            // return.
            NetworkManager.openAirplaneSettings(context)
            taskError(Exception("airplane mode taskError"))
        } else if (!NetworkUtil.isNetworkAvailable(networkContext) && AppManager.appLifecycle.startup.isStarted) {
            checkInternetAccess()
        } else {
            AppLogger.getInstance().info(TAG, "Waiting on Network...")
            // Disposes any earlier poll so that repeated execute calls do not leave two interval
            // subscriptions running.
            if (pollingSubscription != null) {
                pollingSubscription?.dispose()
            }
            // Re-checks every second. Once the network is available, polling stops and the internet
            // check starts.
            pollingSubscription = io.reactivex.rxjava3.core.Observable.interval(1, TimeUnit.SECONDS).subscribe {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    // Disposed before the check, so later ticks stop and the check runs once, on
                    // the first tick that sees a network.
                    pollingSubscription?.dispose()
                    checkInternetAccess()
                } else {
                    AppLogger.getInstance().info(TAG, "Waiting on Network...")
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun checkInternetAccess() {
        AppLogger.getInstance().info(TAG, "Verify internet access...")
        // subscribeOn moves the check to the io scheduler. No observeOn is applied, so the
        // handlers below run on whatever thread the result arrives on.
        networkManager.hasInternetAccess().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe(
            { hasInternetAccess: Boolean ->
                AppLogger.getInstance().info(TAG, "Internet test result: $hasInternetAccess")
                // Access available: defaults disabled completes the task. Startup started with the
                // user neither logged in nor logging in restarts the app and leaves the task open.
                // Anything else completes the task.
                if (hasInternetAccess) {
                    val controller: LoginController = AppManager.dependencies.loginController()
                    if (!DefaultOptions.defaults.enabled) {
                        taskComplete()
                    } else if (AppManager.appLifecycle.startup.isStarted && !controller.isLoggedInOrLoggingIn()) {
                        AppManager.appLifecycle.restart()
                    } else {
                        taskComplete()
                    }
                } else {
                    // No access shows the alert. An error during the check is logged by
                    // ConnectionErrorLogger and also shows the alert.
                    showNetworkAlert()
                }
            },
            { throwable: Throwable ->
                ConnectionErrorLogger.accept(throwable)
                showNetworkAlert()
            }
        )
    }

    /**
     * Records the current network type as a Crashlytics custom key and always reports not
     * completed.
     */
    override fun isCompleted(): Boolean {
            val networkInfo = NetworkUtil.getNetworkInfo(context)
            val type = networkInfo.type.value
            Crashlytics.setCustomKey("network_type", type)
            return false
        }

    object NetworkStateListener : NetworkManager.NetworkListener {

        override fun onInternetAvailable() {
            AppLogger.getInstance().debug(TAG, "onInternetAvailable()")
            val controller: LoginController = AppManager.dependencies.loginController()
            val lifecycle = AppManager.appLifecycle
            // A restart happens only while startup has started but not completed and the user is
            // neither logged in nor logging in.
            if (lifecycle.startup.isStarted && !lifecycle.startup.completed && !controller.isLoggedInOrLoggingIn()) {
                AppLogger.getInstance().debug(TAG, "Restart app to ensure login.")
                val activity = lifecycle.currentActivity()
                if (activity is RestartableActivity) {
                    // With a RestartableActivity, startup state is reset and all alerts are
                    // cleared before the activity restarts itself.
                    lifecycle.startup.reset()
                    AlertDialogBase.manager.clearAll()
                    activity.restart()
                } else {
                    // Defer the restart until an activity is resumed
                    val resumeTasks = lifecycle.onResumeTaskHandler
                    AppLogger.getInstance().debug("OnResumeTaskHandler", "Add task onResume")
                    // Queues lifecycle.restart. It runs now only if the provided activity is a
                    // ComponentActivity that is at least RESUMED; otherwise it stays queued in
                    // resumeTasks.tasks.
                    resumeTasks.tasks.add { lifecycle.restart() }
                    val resumedActivity = resumeTasks.activityProvider()
                    if (resumedActivity is ComponentActivity &&
                        resumedActivity.lifecycle.currentState >= Lifecycle.State.RESUMED
                    ) {
                        // Either way, runTasks runs on the main thread: directly if already there,
                        // otherwise posted to the main handler.
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            resumeTasks.runTasks()
                        } else {
                            resumeTasks.mainHandler.post { resumeTasks.runTasks() }
                        }
                    }
                }
            }
        }

        override fun onInternetUnavailable() {
            AppLogger.getInstance().debug(TAG, "onInternetUnavailable()")
        }
    }

    /**
     * With defaults enabled, the alert offers retry plus two actions that both complete the task.
     * The title is shown only in the new signup flow; -1 is passed otherwise. With defaults
     * disabled, a plain alert whose action retries the check is shown.
     */
    fun showNetworkAlert() {
        AppLogger.getInstance().debug(TAG, "Show Network Alert")
        (if (DefaultOptions.defaults.enabled) {

                val isNewSignupFlow = authController.isNewSignupFlow()
                AlertHelper.showAlertWithButtons(
                    { checkInternetAccess() },
                    { taskComplete() },
                    { taskComplete() },
                    if (isNewSignupFlow) R.string.title_network_error else -1,
                    true
                )
            } else {
                AlertHelper.showAlert { checkInternetAccess() }
            })
    }

    /**
     * Only logs the error at debug level; showing the alert is left to the caller.
     */
    object ConnectionErrorLogger : io.reactivex.rxjava3.functions.Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            AppLogger.getInstance().debug(TAG, "Error during internet check: $throwable")
        }
    }
}
