/*
 * App-level manager for the mobile client. It gives AppManager its config flags, task queue and
 * credential prompt, and runs startup in onCreate as ordered task sequences. Console logging runs
 * first. Next, on a chameleon build whose operator-setup flag is still false, the stored chameleon
 * directory is deleted. Then the main init sequence runs, and after it a second runner of monitors
 * and caches, but only on non-chameleon builds or once setup is complete. The two receiver fields
 * are filled during the main sequence and unregistered in onTerminate.
 */
package com.symerex.client.connect.mobile

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.content2.PlaybackChain
import cache.CacheManager
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.TaskQueue
import com.symerex.client.connect.core.sequencer.tasks.InitTaskSequencer
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.DebuggableScreen
import com.symerex.client.connect.mobile.login.promptForUserCredentials
import com.symerex.client.util.DefaultOptions
import com.symerex.client.util.SeriesCallback
import java.io.File
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock

class MobileAppManager : AppManager() {
    /**
     * Null until the RegisterIntentReceivers task assigns it during onCreate.
     */
    @JvmField
    var lmaoLaunchReceiver: LmaoLaunchReceiver? = null

    @JvmField
    var localeChangeReceiver: LocaleChangeReceiver? = null

    /**
     * Eight positional flags. Their meaning comes from SeriesCallback's constructor order, so
     * reordering them changes behaviour.
     */
    override fun createAppConfig(): SeriesCallback = SeriesCallback(
        false,
        true,
        false,
        false,
        false,
        true,
        false,
        false
    )

    /**
     * Returns null when there is no current activity. Otherwise it prompts for credentials on that
     * activity.
     */
    override fun getAuthenticationInfo(): AuthenticationInfo? = AppManager.appLifecycle?.currentActivity?.let {
        promptForUserCredentials(
            this,
            it
        )
    }

    override fun createTaskQueue(): TaskQueue =
        TaskQueue()

    override fun onCreate() {
        super.onCreate()

        println("Setting up basic console logging.")
        // This small sequence is built and executed at once, before any preference is read.
        TaskSequencer.sequence(
            AppManagerTasks.SetupConsoleLogging(),
            AppManagerTasks.LogAppStart()
        ).execute()
        val appPreferences = AppPreferences.getInstance()
        // A missing flag counts as false. A chameleon build that never finished operator setup
        // therefore always enters this block.
        if (DefaultOptions.defaults.isChameleonBuild && !appPreferences.preferences.getBoolean(
                "chameleon_operator_setup_completed",
                false
            )
        ) {
            AppLogger.getInstance().debug("OperatorConfig", "Attempt to delete all chameleon config.")
            AppManager.appContext
            ReentrantReadWriteLock()
            ReentrantLock()
            // The chameleon directory under filesDir is removed together with its contents. When
            // it does not exist, only a log line is written.
            File(filesDir, "chameleon").apply {
                if (exists()) {
                    AppLogger.getInstance().debug(
                        "AssetLoader", "Delete all Chameleon files"
                    )
                    if (exists()) deleteRecursively()
                    AppLogger.getInstance().debug(
                        "OperatorConfig",
                        "Existing chameleon config found and deleted"
                    )
                } else {
                    AppLogger.getInstance().debug("AssetLoader", "No Chameleon files found to delete.")
                }
            }
        }
        // Tasks run in the order listed, with grouped tasks passed as one TaskGroup entry. The
        // nested sequence runs MobilePreInitTask, then the group that includes
        // RegisterIntentReceivers, then MobilePostInitTask.
        TaskSequencer.sequence(
            AppManagerTasks.InitAppStartupTimings(),
            AppManagerTasks.InitAppComponents(),
            AppManagerTasks.AppInit(),
            InitTaskSequencer(),
            AppManagerTasks.InitSentryCrashTracker(),
            AppManagerTasks.InitBugLaiCrashTracker(),
            AppManagerTasks.TaskGroup(
                AppManagerTasks.DisableTalkBackInterruption(),
                AppManagerTasks.InitLogging(),
                AppManagerTasks.CheckDevMode()
            ),
            AppManagerTasks.InitCacheManager(CacheManager.Factory()),
            AppManagerTasks.PlaybackSdkInit(),
            AppManagerTasks.TaskGroup(
                AppManagerTasks.InitDeviceProfiles(),
                AppManagerTasks.InitUegConfig(),
                AppManagerTasks.InitUex(),
                AppManagerTasks.InitChatConfigManager(),
                AppManagerTasks.RegisterOmnitureMeasurementFactory(),
                AppManagerTasks.RegisterLicenseUpdater(),
                AppManagerTasks.InitInlineChatManager(),
                AppManagerTasks.InitLocationPreselection(),
                AppManagerTasks.FetchCachedVideoUris()
            ),
            AppManagerTasks.InitChatToolbar(),
            TaskSequencer.sequence(
                MobilePreInitTask(),
                AppManagerTasks.TaskGroup(
                    AppManagerTasks.WifiMonitor(),
                    DeviceManagerInit(),
                    MobileAppManagerTasks.RegisterIntentReceivers(),
                    VolleyHandlesAnrWorkaround()
                ),
                MobilePostInitTask()
            ),
            AppManagerTasks.OverrideCrashButtonVisibility()
        ).execute()

        // This is the exact opposite of the deletion condition above. For example, a chameleon
        // build with the flag false deletes its config and skips this block; with the flag true it
        // keeps the config and runs it.
        if (!DefaultOptions.defaults.isChameleonBuild || appPreferences.preferences.getBoolean(
                "chameleon_operator_setup_completed",
                false
            )
        ) {
            // The list is mutable so the two entries below can be appended. RegisterLicenseUpdater
            // and WifiMonitor also appear in the main sequence, so on this path each is created
            // and executed again.
            val tasks = mutableListOf<AppManagerTasks.Task>(
                AppManagerTasks.StartBugLaiMonitor(),
                AppManagerTasks.StartSolidSoftMonitor(),
                AppManagerTasks.RegisterSentryCapture(),
                AppManagerTasks.InitCrashlyticsListener(),
                AppManagerTasks.FetchDeviceLocalisationAvailableAsset(),
                AppManagerTasks.ReportInstallInitEvent(),
                AppManagerTasks.RegisterLicenseUpdater()
            )
            tasks.add(AppManagerTasks.PrepareResourceDistribution())
            tasks.add(
                AppManagerTasks.TaskGroup(
                    AppManagerTasks.CreateNonChromeCastControllers(),
                    AppManagerTasks.InitDeviceManager(),
                    AppManagerTasks.WifiMonitor(),
                    AppManagerTasks.PrepareContractCache()
                )
            )
            AppManagerTasks.TaskRunner(tasks).execute()
        }

        // Marked on both paths, including when the second runner is skipped.
        AppManager.startupTimings.mark("app_initialized")
    }

    /**
     * The receivers are unregistered first, then the playback factory is cleared, and only then
     * does the superclass terminate.
     */
    override fun onTerminate() {
        unregisterReceiver(lmaoLaunchReceiver)
        unregisterReceiver(localeChangeReceiver)

        PlaybackChain.playbackFactory = null

        super.onTerminate()
    }

    /**
     * True only when the current activity is both a DebuggableScreen and a FragmentActivity and
     * its last fragment is a DebugFragment. A null activity fails both checks and gives false.
     */
    override fun isDebuggable(): Boolean = AppManager.appLifecycle?.currentActivity.let { activity: Activity? ->
        if (activity is DebuggableScreen && activity is FragmentActivity) {
            val fragments = activity.supportFragmentManager.fragments
            // With an empty fragment list there is no last fragment, so the result is false.
            fragments.lastOrNull() is DebugFragment
        } else {
            false
        }
    }

    companion object {
        @JvmField
        var sharedState: EulaStateMachine? = null
    }

}
