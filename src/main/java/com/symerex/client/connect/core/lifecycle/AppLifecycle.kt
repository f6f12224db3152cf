package com.symerex.client.connect.core.lifecycle

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import com.hay.tv.platform.R
import com.symerex.client.auth.TokenRefreshTask
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.error.ErrorDialog
import app.errors2.RequestTag
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.device.DeviceManagerHelper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.CountlyTracker
import com.symerex.client.connect.core.login.tasks.ForegroundRestoreLoggedInStateTask
import com.symerex.client.connect.core.login.tasks.LiteUXModeCheckTask
import com.symerex.client.connect.core.login.tasks.OOHModeCheckTask
import com.symerex.client.connect.core.sequencer.task.DefaultSequenceBuilder
import com.symerex.client.connect.core.sequencer.task.Sequence
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.sequencer.tasks.ActivityInitTask
import com.symerex.client.connect.core.sequencer.tasks.AppSettingsTask
import com.symerex.client.connect.core.sequencer.tasks.AppVersionCheck
import com.symerex.client.connect.core.sequencer.tasks.AuthInitTask
import com.symerex.client.connect.core.sequencer.tasks.DeviceManagerTask
import com.symerex.client.connect.core.sequencer.tasks.FinalizeStartupTask
import com.symerex.client.connect.core.sequencer.tasks.GeoFenceCheck
import com.symerex.client.connect.core.sequencer.tasks.InitOttProviderListTask
import com.symerex.client.connect.core.sequencer.tasks.InitializeContextTask
import com.symerex.client.connect.core.sequencer.tasks.InitializeEpgDataLoader
import com.symerex.client.connect.core.sequencer.tasks.InitializeRemoteLogging
import com.symerex.client.connect.core.sequencer.tasks.IpCheckTask
import com.symerex.client.connect.core.sequencer.tasks.LoadClientConfigTask
import com.symerex.client.connect.core.sequencer.tasks.LoadDictionaryTask
import com.symerex.client.connect.core.sequencer.tasks.LoadOTTInstructionsTask
import com.symerex.client.connect.core.sequencer.tasks.NetworkCheck
import com.symerex.client.connect.core.sequencer.tasks.TestIpv6Connectivity
import com.symerex.client.connect.core.sequencer.tasks.VendingSetupTask
import com.symerex.client.connect.core.sequencer.tasks.VendingSubscriptionRefresh
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.AppPreferences as SharedPrefsManager
import com.symerex.client.connect.core.util.StartupScreen
import com.symerex.client.connect.core.util.UpgradeManager
import com.symerex.client.rest.RestUtil
import com.symerex.client.util.ThrowableFormatter
import com.symerex.client.util.NetworkUtil
import com.symerex.client.util.TimeUtil
import com.symerex.client.vending.VendingManager
import alert.AlertQueue
import prompts.StartupPromptTask
import services.AppNavigator
import ly.count.android.sdk.Countly
import rx.Completable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * This class is responsible for taking action when the application is moved to the foreground
 * or background. Additionally, this class is responsible for determining when to launch the
 * startup activity as each [Activity] within the same process is created and resumed.
 * The startup activity runs the startup sequence to initialize the application within a
 * splash screen.
 */
class AppLifecycle(
        @JvmField val startupSequence: AppStartupSequence,
        private val activityFilter: ActivityFilter,
        private val sessionController: LifecycleTracker,
        private val localBroadcastManager: LocalBroadcastManager
) {

    // Tracks whether the application is in the foreground or background.
    enum class State { BACKGROUND, FOREGROUND }

    val activityCallbacks = ActivityCallbacks()
    private val foregroundListeners: ConcurrentLinkedQueue<AppLifecycleListener> = ConcurrentLinkedQueue()
    private val closeAppReceiver = CloseAppReceiver()
    val onResumeTaskHandler = OnResumeTaskHandler { currentActivity }
    var startupSubscription: Subscription? = null

    var visibilityState = State.BACKGROUND
    var isFirstForeground = true
    var leakActivitySeen = false
    var startupTimestamp: Long = 0

    val currentActivity: Activity?
        get() = activityCallbacks.currentActivity?.get()

    /** The resumed activity, in the call form most callers use. */
    fun currentActivity(): Activity? = currentActivity

    /** Whether the app is in the foreground or the background. */
    val state: State
        get() = visibilityState

    /**
     * This class keeps track of the startup and visibility states of activities throughout
     * the application and maintains a [WeakReference] to the current resumed [Activity].
     */
    inner class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
        var currentActivity: WeakReference<Activity>? = null

        // Created activities, so that they can all be finished at once.
        private val activityStack = LinkedList<WeakReference<Activity>>()

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            logActivityState("Activity Created", activity)
            val isMainVendor = activity is StartupScreen
            // Only the simple class name is compared, so a class named LeakActivity in any package
            // matches.
            val isLeakTestActivity = "LeakActivity" == activity.javaClass.simpleName
            if (isMainVendor || isLeakTestActivity) {
                // This class never clears leakActivitySeen. Once a StartupScreen or LeakActivity
                // has been created, later activities are never redirected to the splash screen by
                // this check, even while startup is incomplete.
                leakActivitySeen = true
            }

            // If the startup sequence hasn't completed, send the user to the splash screen.
            if (!leakActivitySeen && !isStartupComplete && !isMainVendor && !isLeakTestActivity) {
                AppLogger.getLog().info(LifecycleConstants.TAG, "Startup Sequence has not been completed. Throwing user to Splash Screen.")
                // Finishing and returning here keeps this activity out of activityStack. It also
                // means it never triggers handleForeground, so the startup activity is the one
                // that starts the sequence.
                activity.finish()
                // Capture the URI of the deep link if this is a deep link launch so that it can be sent to the startup activity
                val deepLink = activity.intent?.data
                if (deepLink != null) {
                    AppLogger.getLog().debug(LifecycleConstants.TAG, "Redirect to Splash Screen. URI = " + deepLink)
                }
                launchStartupActivity(activity, deepLink)
                return
            }

            if (activityFilter.bypassLifecycleForActivity(activity)) {
                // Weak references let finished activities be collected, and finishAllActivities
                // skips cleared entries. The list is emptied only by finishAllActivities, so it
                // grows with every tracked creation until then.
                activityStack.add(WeakReference(activity))
                // If the application moves from the background to the foreground, notify the
                // application that it has moved to the foreground.
                if (visibilityState == State.BACKGROUND) {
                    // Foregrounding is also checked on create, not only on resume. The first
                    // tracked activity therefore sets FOREGROUND before onActivityResumed runs,
                    // and the resume check does not run startup a second time.
                    handleForeground(activity)
                }
            } else {
                logLifecycleBypass(activity)
            }

            logVisibilityState()
        }

        override fun onActivityStarted(activity: Activity) {
            logActivityState("Activity Started", activity)

            if (activityFilter.bypassLifecycleForActivity(activity)) {
                // Report the start to Countly.
                synchronized(CountlyTracker::class.java) {
                    if (Countly.sharedInstance().isInitialized()) {
                        Countly.sharedInstance().onStart(activity)
                        CountlyTracker.sessionCount++
                    }
                }
            } else {
                logLifecycleBypass(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            logActivityState("Activity Resumed", activity)
            if (activityFilter.bypassLifecycleForActivity(activity)) {
                // Keep track of the current resumed activity in the case that it needs to be restarted.
                currentActivity = WeakReference(activity)

                // If the application moves from the background to the foreground, notify the
                // application that it has moved to the foreground.
                if (visibilityState == State.BACKGROUND) {
                    handleForeground(activity)
                }
                logVisibilityState()
                onResumeTaskHandler.onResume()
            } else {
                logLifecycleBypass(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            logActivityState("Activity Paused", activity)
            if (!activityFilter.bypassLifecycleForActivity(activity)) {
                logLifecycleBypass(activity)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            logActivityState("Activity Stopped", activity)

            if (activityFilter.bypassLifecycleForActivity(activity)) {
                // Report the stop to Countly.
                synchronized(CountlyTracker::class.java) {
                    // The count guard keeps onStop from being called more times than onStart, for
                    // example when Countly was initialized after an activity had already started.
                    if (Countly.sharedInstance().isInitialized() && CountlyTracker.sessionCount > 0) {
                        Countly.sharedInstance().onStop()
                        CountlyTracker.sessionCount--
                    }
                }

                // If the application moves from the foreground to the background, notify the
                // application that it has moved to the background.
                if (currentActivity?.get() == activity) {
                    AppLogger.getLog().info(LifecycleConstants.TAG, "App Backgrounded")
                    visibilityState = State.BACKGROUND
                    // Resetting the sequence and dropping the completion subscription means a
                    // startup interrupted by backgrounding shows no error dialog afterwards.
                    startupSequence.resetState()
                    startupSubscription?.unsubscribe()
                    startupSubscription = null

                    CountlyTracker.recordEvent("Background")

                    // Notify all listeners and send the application to the background.
                    for (listener in foregroundListeners) {
                        // isStartupComplete is read after resetState() above, so listeners see the
                        // state as resetState left it, not the state before backgrounding.
                        listener.onBackground(isStartupComplete)
                    }
                }
                logVisibilityState()
            } else {
                logLifecycleBypass(activity)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            logActivityState("Activity Destroyed", activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            AppLogger.getLog().verbose(LifecycleConstants.TAG, "Activity SaveInstanceState: " + activity + " " + outState)
        }

        private fun logActivityState(msg: String, activity: Activity) {
            AppLogger.getLog().info(LifecycleConstants.TAG, "$msg activity: ${activity.localClassName} startup state: ${startupSequence.state.name} visibility state: ${visibilityState.name}")
        }

        private fun logVisibilityState() {
            AppLogger.getLog().info(LifecycleConstants.TAG, " startup state: ${startupSequence.state.name} visibility state: ${visibilityState.name}")
        }

        private fun logLifecycleBypass(activity: Activity) {
            AppLogger.getLog().info(LifecycleConstants.TAG, "Activity bypasses lifecycle: ${activity.localClassName}")
        }

        fun finishAllActivities() {
            for (activityRef in activityStack) {
                activityRef.get()?.finish()
            }
            // Clearing after finishing means a later call finishes only activities created after
            // this one.
            activityStack.clear()
        }
    }

    /**
     * Broadcast receiver that when called instructs all the application's started
     * [Activity]'s to be closed.
     */
    inner class CloseAppReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Fires on the CLOSE_APP local broadcast, which is registered in handleForeground on
            // the first foreground only.
            activityCallbacks.finishAllActivities()
        }
    }

    /**
     * @return `true` if the startup sequence has finished running all of its tasks successfully,
     * `false` otherwise.
     */
    val isStartupComplete: Boolean
        get() = startupSequence.state == AppStartupSequence.SequenceState.INITIALIZED

    /** The startup sequence, under the name the network check reads it by. */
    val startup: AppStartupSequence
        get() = startupSequence

    /** Starts the app over from its startup activity (the current activity launches it). */
    fun restart() {
        launchStartupActivity()
    }

    /**
     * Adds an [AppLifecycleListener] to the [AppLifecycle].
     */
    fun addListener(listener: AppLifecycleListener) {
        // ConcurrentLinkedQueue allows listeners to be added or removed while a notification loop
        // iterates. Its iterator is weakly consistent and does not throw.
        foregroundListeners.add(listener)
    }

    /**
     * Removes an [AppLifecycleListener] from the [AppLifecycle].
     */
    fun removeListener(listener: AppLifecycleListener) {
        foregroundListeners.remove(listener)
    }

    /**
     * Closes all [Activity]'s within the application's process and then launches the startup activity.
     * @param activity the activity used to start the startup activity
     * @param deepLink the deep link associated with this application launch, or null if not a deep link launch
     */
    fun launchStartupActivity(
            activity: Activity? = currentActivity,
            deepLink: Uri? = null
    ) {
        // With no activity there is no context to start from. The call then does nothing, and
        // dialogs and open activities are left as they are.
        if (activity == null) {
            return
        }

        AlertQueue.getInstance().subject.pending.clear()

        // Finish all the open activities.
        activityCallbacks.finishAllActivities()
        // Marking BACKGROUND makes the first tracked activity of the new task call
        // handleForeground, which runs the startup sequence.
        visibilityState = State.BACKGROUND

        activity.also {
            val intent = Intent(Intent.ACTION_MAIN)
            if (activityFilter.deviceInfo.deviceType == DeviceType.ANDROID_TV) {
                // Android TV launchers resolve LEANBACK_LAUNCHER; other devices use LAUNCHER
                // together with DEFAULT.
                intent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
            } else {
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
            }
            if (deepLink != null) {
                // Depending on the app configuration the deep link travels as an extra or as the intent data.
                if (AppManager.useDeepLinkExtra()) {
                    intent.putExtra("deep_link_url", deepLink.toString())
                } else {
                    intent.data = deepLink
                }
            }
            // NEW_TASK with CLEAR_TASK replaces the whole task. The startup activity ends up
            // alone, including over activities that were never added to activityStack.
            val intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.flags = intentFlags
            // The startup activity class name is read from R.string.startup_activity and resolved
            // in the calling activity's package.
            intent.component = ComponentName(it.packageName, it.getString(R.string.startup_activity))
            it.finish()
            it.startActivity(intent)

            startupSequence.reset()
        }
    }

    /**
     * Runs the startup sequence for the given [Activity] and subscribes to its result so that
     * errors can be reported to the user.
     */
    private fun runStartupSequence(activity: Activity) {
        // Overwritten on every run, so it marks the latest start and not the first launch.
        startupTimestamp = TimeUtil.now()
        val startupSequence = this.startupSequence

        // Startup has started.
        with(startupSequence) {
            // A sequence that is already INITIALIZED keeps that state, so isStartupComplete stays
            // true while the tasks run again on a later foreground.
            if (state != AppStartupSequence.SequenceState.INITIALIZED) {
                state = AppStartupSequence.SequenceState.INITIALIZING
            }
            started = true
        }

        // The access token is renewed (if it is due) before the first task runs.
        val tokenRefresh = Completable.fromAction(TokenRefreshTask(activity, 3))
        val sequenceBuilder = DefaultSequenceBuilder(0)

        // Network, authentication and app version checks.
        run {
            val dependencies = AppManager.dependencies
            val context: Context = AppManager.getContext()
            val loginController = dependencies.getLoginController()
            val stringDictionary = dependencies.getLocalizedStrings()
            val authController = loginController.authController
            val broadcastManager = LocalBroadcastManager.getInstance(context)
            val coreAPI = dependencies.getRestConnector().coreServices
            sequenceBuilder.addSequential(listOf<SequencerTask>(
                    NetworkCheck(context, dependencies.getNetworkManager(), authController),
                    TestIpv6Connectivity(context),
                    AuthInitTask(context, authController, AppLogger.getLog()),
                    AppVersionCheck(
                            context,
                            broadcastManager,
                            UpgradeManager.getInstance(),
                            stringDictionary,
                            AppNavigator(activity),
                            AppLogger.getLog(),
                            AppVersionCheck.UpgradeChecker(
                                    coreAPI,
                                    AppManager.getAppInfo(),
                                    dependencies.deviceProfile()
                            ),
                            AppVersionCheck.LaunchInfo(
                                    SharedPrefsManager.getInstance(),
                                    AppLogger.getLog(),
                                    AppManager.getAppInfo()
                            )
                    )
            ))
        }

        // Configuration, logging, device and subscription tasks.
        run {
            val dependencies = AppManager.dependencies
            val context: Context = AppManager.getContext()
            val loginController = dependencies.getLoginController()
            val stringDictionary = dependencies.getLocalizedStrings()
            val broadcastManager = LocalBroadcastManager.getInstance(context)
            val config = dependencies.getClientConfig()
            val appSettings = dependencies.deviceProfile()
            sequenceBuilder.addSequential(listOf<SequencerTask>(
                    StartupPromptTask(activity, broadcastManager, AppNavigator(activity), UpgradeManager.getInstance()),
                    GeoFenceCheck(context, config),
                    LoadClientConfigTask(context, config),
                    InitializeRemoteLogging(context),
                    LoadDictionaryTask(stringDictionary, broadcastManager, context),
                    DeviceManagerTask(
                            DeviceManagerHelper.SequenceType.FOREGROUND,
                            dependencies.deviceManagerHelper.get(),
                            context
                    ),
                    VendingSetupTask(VendingManager.getInstance(), stringDictionary, context),
                    VendingSubscriptionRefresh(VendingManager.getInstance(), loginController, context),
                    AppSettingsTask(activity, appSettings)
            ))
        }

        // Login state, OTT and profile tasks.
        run {
            val dependencies = AppManager.dependencies
            val context: Context = AppManager.getContext()
            val loginController = dependencies.getLoginController()
            val stringDictionary = dependencies.getLocalizedStrings()
            val appSettings = dependencies.deviceProfile()
            val profileManager = dependencies.getProfileManager()
            val config = dependencies.getClientConfig()
            val ottAppProvider = dependencies.getOttAppProvider()
            val ottDeeplinkHandler = dependencies.getOttDeeplinkHandler()
            sequenceBuilder.addSequential(listOf<SequencerTask>(
                    ForegroundRestoreLoggedInStateTask(context, loginController, profileManager, dependencies.getNetworkManager()),
                    InitOttProviderListTask(context, ottAppProvider),
                    LoadOTTInstructionsTask(context, ottDeeplinkHandler),
                    LiteUXModeCheckTask(context, profileManager, appSettings),
                    OOHModeCheckTask(context, profileManager, loginController.authController, config),
                    IpCheckTask(
                            AppManager.dependencies.ipCheckerProvider.get(),
                            AppManager.dependencies.getProfileManager(),
                            activity.applicationContext
                    ),
                    InitializeContextTask(context)
            ))
        }

        // The last group of tasks runs in parallel.
        run {
            val context: Context = AppManager.getContext()
            val config = AppManager.dependencies.getClientConfig()
            val epgDataLoader = InitializeEpgDataLoader(context)
            val activityInitTask = ActivityInitTask(activity)
            val tasks = listOf<SequencerTask>(
                    epgDataLoader,
                    activityInitTask,
                    FinalizeStartupTask(LifecycleTracker.getInstance(), SharedPrefsManager.getInstance(), config, context)
            )
            // Unlike the earlier groups, these three tasks go into a single ParallelTaskSequence
            // step instead of being added one after another.
            sequenceBuilder.steps.add(Sequence.ParallelTaskSequence(tasks, sequenceBuilder.listener))
            sequenceBuilder.addSequential(emptyList())
        }

        // The sequence's own subscription is stored on the sequence. startupSubscription below
        // only follows its completion.
        startupSequence.startupSubscription = tokenRefresh
                .andThen(sequenceBuilder.toCompletable())
                .andThen(Completable.fromAction { AppManager.startupTimings.mark("startup_sequence_complete") })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The sequence is done: the state turns INITIALIZED and everyone waiting on
                    // stateObservable is told.
                    startupSequence.state = AppStartupSequence.SequenceState.INITIALIZED
                    startupSequence.sequenceTracker.end("startup")
                    startupSequence.startupSubject.onCompleted()
                }, { error: Throwable -> AppStartupSequenceRunError(startupSequence).invoke(error) })

        startupSubscription = startupSequence.stateObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    AppLogger.getLog().info(LifecycleConstants.TAG, "Startup sequence completed")
                }, { throwable: Throwable? ->
                    // Ignore splunk log and error dialog for geo location error. Geo location error already reported
                    if (!(throwable is SimpleException && throwable.errorType == ErrorType.GEO_LOCATION_ERROR)) {
                        val msg = "Startup sequence error: $throwable"
                        AppLogger.getLog().error(LifecycleConstants.TAG, msg)
                        if (throwable != null) {
                            AppLogger.getLog().error(LifecycleConstants.TAG, ThrowableFormatter.format(throwable))
                        }

                        // Show error dialog
                        if (NetworkUtil.isConnected(currentActivity)) {
                            var diagnosticCode: String? = null
                            if (throwable != null) {
                                val code = RestUtil.diagnosticCode(throwable)
                                if (code != null) {
                                    val codeBuilder = RequestTag("NET")
                                    codeBuilder.sequence = code.toInt()
                                    codeBuilder.recordError(throwable)
                                    diagnosticCode = codeBuilder.buildKey()
                                }
                            }
                            val dialogBuilder = ErrorDialog.Builder(throwable)
                            dialogBuilder.setDiagnosticCode(diagnosticCode)
                            // Fatal, modal and not cancelable: the Close button is the only way to
                            // dismiss the dialog.
                            dialogBuilder.fatal = true
                            dialogBuilder.modal = true
                            dialogBuilder.cancelable = false
                            dialogBuilder.positiveButton = R.string.close
                            dialogBuilder.throwable = throwable
                            dialogBuilder.show()
                        } else {
                            var diagnosticCode: String? = null
                            if (throwable != null) {
                                val codeBuilder = RequestTag("NET")
                                // Without a connection the diagnostic code is fixed at 1 instead
                                // of being taken from the error.
                                codeBuilder.sequence = 1
                                codeBuilder.recordError(throwable)
                                diagnosticCode = codeBuilder.buildKey()
                            }
                            val dialogBuilder = ErrorDialog.Builder("Show network error dialog")
                            dialogBuilder.titleId = R.string.no_network_error_title
                            dialogBuilder.messageId = R.string.no_network_error_message
                            dialogBuilder.setDiagnosticCode(diagnosticCode)
                            dialogBuilder.setListener(NetworkErrorDialogListener(this@AppLifecycle))
                            dialogBuilder.show()
                        }
                    }
                })
    }


    // === AppLifecycleListener notification ===

    private fun handleForeground(activity: Activity) {
        AppLogger.getLog().info(LifecycleConstants.TAG, "App Foregrounded. Deeplink?: ${activity.intent?.data}")
        visibilityState = State.FOREGROUND
        // The flag is captured and cleared before any listener is notified. A foreground raised
        // during notification therefore takes the non-first path, and the receiver below is
        // registered only once.
        val firstForeground = isFirstForeground
        val foregroundListeners: ConcurrentLinkedQueue<AppLifecycleListener> = this.foregroundListeners

        // Notify all listeners that the application moved to the foreground.
        val appStateTracker = sessionController
        if (firstForeground) {
            isFirstForeground = false

            appStateTracker.resetSession()

            val intentFilter = IntentFilter("com.symerex.mobiconnect.CLOSE_APP")
            localBroadcastManager.registerReceiver(closeAppReceiver, intentFilter)

            for (listener in foregroundListeners) {
                listener.onForeground(true, isStartupComplete)
            }
        } else {
            // If the app is coming into the foreground and it has been backgrounded long enough, finish any current
            // activities and reinitialize.
            if (isStartupComplete && appStateTracker.isSessionTimedOut()) {
                AppLogger.getLog().info(LifecycleConstants.TAG, "App Ready for new session.")

                appStateTracker.resetSession()

                startupSequence.reset()
                val deepLink = activity.intent?.data
                // getBooleanQueryParameter defaults to true, so a link with no isDeepLink
                // parameter is forwarded. Only a value of "false" or "0" drops it, e.g.
                // "?isDeepLink=0" relaunches without the link.
                if (deepLink?.getBooleanQueryParameter("isDeepLink", true) == true) {
                    launchStartupActivity(activity, deepLink)
                } else {
                    launchStartupActivity(activity, null)
                }
                // Returning here skips runStartupSequence and listener notification for this
                // activity. The activity it was finished in favour of is the startup activity
                // launched above.
                return
            } else {
                for (listener in foregroundListeners) {
                    listener.onForeground(false, isStartupComplete)
                }
            }
        }
        // Runs on every foreground that did not relaunch, including the first, so a return before
        // the session expires runs all startup tasks again.
        runStartupSequence(activity)
    }

    /**
     * Runs the startup sequence for [activity] (the splash screen, when the sequence has not
     * started yet), as a foreground does.
     */
    fun resumeStartup(activity: Activity) {
        runStartupSequence(activity)
    }

    /**
     * The app's controller for stopping it (this lifecycle itself), under the name core.CoreHandler,
     * its only user, reads it by when an error alert is dismissed.
     */
    val appController: AppLifecycle
        get() = this

    /**
     * Stops the app without ending the process (core.CoreHandler, its only user, then sends the
     * close-app broadcast): the startup sequence is no longer followed and every activity finishes.
     */
    fun shutdown() {
        AppLogger.getInstance().info("AppLifecycle", "shutting down the app")
        startupSubscription?.unsubscribe()
        startupSubscription = null
        activityCallbacks.finishAllActivities()
    }

    companion object {
        /**
         * Runs the foreground handling for the activity on screen again (e.g. after the TV output
         * was lost and the player stopped); nothing happens while no activity is shown.
         */
        @JvmStatic
        fun onForeground(lifecycle: AppLifecycle) {
            val activity = lifecycle.currentActivity ?: return
            lifecycle.handleForeground(activity)
        }

        /**
         * Ends the app after an error alert when the build's options say to kill it (core.CoreHandler,
         * its only user, passes no activity and 3, the mask of the shrunk call's defaulted
         * arguments): [activity] (when given) and every other activity finish, then the process
         * exits with status 0, as AppManager.killApp.
         */
        @JvmStatic
        fun onPause(lifecycle: AppLifecycle, activity: Activity?, @Suppress("UNUSED_PARAMETER") defaultsMask: Int) {
            activity?.finish()
            lifecycle.activityCallbacks.finishAllActivities()
            Runtime.getRuntime().exit(0)
        }
    }
}
