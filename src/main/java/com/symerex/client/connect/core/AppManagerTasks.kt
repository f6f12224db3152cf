package com.symerex.client.connect.core

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.view.accessibility.AccessibilityManager
import app.rx.RxErrorHandler
import app.startup.AppInitializer
import cache.CacheManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.crashlytics.Crashlytics
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.io.File

/**
 * The Application's start-up steps. A [Task] does one step in [Task.execute]; [TaskSequence] runs
 * steps that depend on each other, [TaskGroup] independent steps, [TaskRunner] the steps that run
 * once the app is up. Every step is timed into [AppManager.startupTimings] under its class name.
 */
object AppManagerTasks {
    private const val TAG = "AppManagerTasks"

    abstract class Task {
        abstract fun execute()

        open val name: String
            get() = javaClass.simpleName

        /** Executes this step and records how long it took. */
        fun runTimed() {
            val start = SystemClock.elapsedRealtime()
            execute()
            AppManager.startupTimings.values["task_$name"] = SystemClock.elapsedRealtime() - start
        }

        companion object {
            /** The running Application; steps run from its onCreate, after AppManager set it. */
            @JvmStatic
            fun getApp(): AppManager =
                AppManager.instance ?: throw IllegalStateException("AppManager has not been created")
        }
    }

    /** Steps in order; the first failing step stops the sequence and its error goes on up. */
    open class TaskSequence(val tasks: List<Task>) : Task() {
        override fun execute() {
            tasks.forEach { it.runTimed() }
        }
    }

    /**
     * Independent steps: each one runs even when another failed. After all ran, the first failure
     * is thrown with the others attached as suppressed.
     */
    class TaskGroup(vararg tasks: Task) : Task() {
        val tasks: List<Task> = tasks.toList()

        override fun execute() {
            var failure: Throwable? = null
            tasks.forEach { task ->
                try {
                    task.runTimed()
                } catch (e: Exception) {
                    AppLogger.getInstance().error(TAG, "Task ${task.name} failed: {}", e)
                    if (failure == null) failure = e else failure!!.addSuppressed(e)
                }
            }
            failure?.let { throw it }
        }
    }

    /** The steps after start-up: a failing one is logged and reported, and the rest still run. */
    class TaskRunner(val tasks: List<Task>) {
        fun execute() {
            tasks.forEach { task ->
                try {
                    task.runTimed()
                } catch (e: Exception) {
                    AppLogger.getInstance().error(TAG, "Task ${task.name} failed: {}", e)
                    Crashlytics.logException(e)
                }
            }
        }
    }

    /** A step that runs on a worker thread through TaskCallable. */
    abstract class StartupTask {
        abstract fun run()
    }

    /** Routes RxJava 3 errors that have no subscriber left to the app's logs instead of a crash. */
    class RxInitTask : Task() {
        class ErrorConsumer : Consumer<Throwable> {
            override fun accept(error: Throwable) {
                AppLogger.getInstance().error(TAG, "Undeliverable Rx error: {}", error)
                Crashlytics.logException(error)
            }
        }

        override fun execute() {
            RxErrorHandler.errorConsumer = ErrorConsumer()
            RxJavaPlugins.setErrorHandler { RxErrorHandler.reportError(it) }
        }
    }

    /**
     * Installs [CrashReporter] in front of the default uncaught-exception handler, so a crash
     * records memory and thread counts before the previous handler ends the process.
     */
    open class CrashHandlerTask : Task() {
        override fun execute() {
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            if (previous !is CrashReporter) {
                Thread.setDefaultUncaughtExceptionHandler(CrashReporter(this, previous))
            }
        }

        companion object {
            @JvmStatic
            fun logIssue(message: String) {
                AppLogger.getInstance().warn(TAG, message)
                Crashlytics.setKey("issue", message)
            }
        }
    }

    /** Console logging: everything while the app is debuggable, info and above otherwise. */
    class SetupConsoleLogging : Task() {
        override fun execute() {
            val debuggable = getApp().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            AppLogger.getInstance().logLevel = if (debuggable) {
                com.symerex.client.connect.core.log.event.EventConstants.LogLevel.VERBOSE
            } else {
                com.symerex.client.connect.core.log.event.EventConstants.LogLevel.INFO
            }
        }
    }

    /** Reads the installed version into [AppManager.appVersionName] and logs the start. */
    class LogAppStart : Task() {
        override fun execute() {
            val app = getApp()
            AppManager.appVersionName = app.packageManager.getPackageInfo(app.packageName, 0).versionName
            AppLogger.getInstance().info(
                TAG, "Starting ${app.packageName} ${AppManager.appVersionName} on ${Build.MANUFACTURER} ${Build.MODEL}"
            )
        }
    }

    /** Time from the process start to the start-up tasks. */
    class InitAppStartupTimings : Task() {
        override fun execute() {
            val timings = AppManager.startupTimings
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                timings.values["process_start"] = Process.getStartElapsedRealtime()
            }
            timings.mark("startup_tasks_started")
            // The launch time the splash screen reports the launch duration from (a logout sets it again).
            com.symerex.client.connect.core.log.AppLogger.getInstance().appLaunchInfo.AppStartTime = System.currentTimeMillis()
        }
    }

    /** Builds the dependency graph that the rest of the start reads through AppManager. */
    class InitAppComponents : Task() {
        override fun execute() {
            // The feature flags (assets/feature_flags.json) are read before anything of the graph asks for one.
            config.FlagConfig.Loader.load()
            if (AppManager.component == null) {
                AppManager.component = app.di2.AppComponent.create(getApp())
            }
            AppManager.initDependencies()
        }
    }

    /** Rx error routing, then the start-up initializers that the manifest names. */
    class AppInit : Task() {
        override fun execute() {
            RxInitTask().execute()
            val app = getApp()
            val metaData = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
            AppInitializer.getInstance(app).discoverComponents(metaData)
        }
    }

    class InitSentryCrashTracker : Task() {
        override fun execute() {
            crashtrackers.SentryTracker.init(getApp())
        }
    }

    class InitBugLaiCrashTracker : Task() {
        override fun execute() {
            crashtrackers.BugLaiTracker.init(getApp())
        }
    }

    class StartBugLaiMonitor : Task() {
        override fun execute() {
            crashtrackers.BugLaiTracker.startMonitor()
        }
    }

    class StartSolidSoftMonitor : Task() {
        override fun execute() {
            crashtrackers.SolidSoftMonitor.start(getApp())
        }
    }

    /** Lets the Sentry tracker see crashes that the app's own handler has recorded. */
    class RegisterSentryCapture : Task() {
        override fun execute() {
            crashtrackers.SentryTracker.captureUncaught(Thread.getDefaultUncaughtExceptionHandler())
        }
    }

    class InitCrashlyticsListener : CrashHandlerTask()

    /**
     * While TalkBack runs, spoken announcements queue behind each other instead of cutting the
     * current one off; the flag is read where announcements are made.
     */
    class DisableTalkBackInterruption : Task() {
        override fun execute() {
            val accessibility = getApp().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            AppPreferences.getInstance().editor
                .putBoolean("talkback_no_interrupt", accessibility.isTouchExplorationEnabled).apply()
        }
    }

    /**
     * Console logs lose detail once remote logging takes over; this marks logging as set up. It fills the device
     * part of every event's context: the device's own values (PlaybackCallbackAdapter's DeviceInfo arm, with the
     * managed-box check of the auto login), then its advertising id as Play services answers it (TaskCallable's
     * look-up into CallbackAdapter's DeviceInfo arm; without Play services the id stays unset).
     */
    class InitLogging : Task() {
        override fun execute() {
            AppLogger.getInstance().mark()
            AppLogger.getInstance().info(TAG, "Logging initialised, level ${AppLogger.getInstance().logLevel}")
            val deviceInfo = AppLogger.getInstance().commonPayload.deviceInfo
            val managed = com.symerex.client.connect.core.login.mobiidm.AutoLoginAuthPlugin().getManagedStbModel() != android.os.Build.MODEL
            playback.PlaybackCallbackAdapter(0, getApp(), deviceInfo).accept(managed)
            io.reactivex.rxjava3.core.Single.fromCallable(TaskCallable(getApp(), 2))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(com.symerex.client.connect.core.profile.CallbackAdapter(deviceInfo, 20)) { }
        }
    }

    /** Developer mode is on while the device has developer options enabled on a debuggable app. */
    class CheckDevMode : Task() {
        override fun execute() {
            val app = getApp()
            val developerOptions = android.provider.Settings.Global.getInt(
                app.contentResolver, android.provider.Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0
            ) != 0
            val debuggable = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            AppPreferences.getInstance().editor.putBoolean("dev_mode", developerOptions && debuggable).apply()
        }
    }

    class InitCacheManager(private val factory: CacheManager.Factory) : Task() {
        override fun execute() {
            CacheManager.instance = factory.create(getApp())
            // The image pipeline and its caches, which every image view (SimpleDraweeView) draws through;
            // AppManager.onTerminate shuts it down.
            com.facebook.drawee.backends.pipeline.Fresco.initialize(getApp())
        }
    }

    /**
     * The playback SDK: the app plays through media3, whose players are built when playback starts
     * (BasePlayer.startPlayback); what they all share is set here once per process: the carrier,
     * product and version the build is made for, the media host (the backend's host in use), the
     * device id and the OAuth client id. Until this runs every playback ends in "SKU ID is null".
     */
    class PlaybackSdkInit : Task() {
        override fun execute() {
            val settings = AppManager.dependencies.restSettingsProvider.get()
            app.player2.BasePlayer.sharedConfig = session.MediaConfig(
                com.symerex.client.connect.core.util.BuildInfo.getCarrier(),
                settings.host,
                com.symerex.client.connect.core.util.BuildInfo.getOperator(),
                com.symerex.client.connect.core.util.BuildInfo.getVersionName(),
                com.symerex.client.connect.core.util.ClientUtils.getDeviceId(getApp()),
                com.symerex.client.connect.core.util.BuildInfo.getOauthClientId()
            )
            AppLogger.getInstance().debug(TAG, "Playback SDK: shared media config set for host {}", settings.host)
        }
    }

    /** The device profile (phone, tablet, TV) that AppManager.deviceType and isTablet read. */
    class InitDeviceProfiles : Task() {
        override fun execute() {
            AppManager.dependencies.deviceProfile()
        }
    }

    class InitUegConfig : Task() {
        override fun execute() {
            crashtrackers.UserExperience.loadConfig(getApp())
        }
    }

    class InitUex : Task() {
        override fun execute() {
            crashtrackers.UserExperience.start()
        }
    }

    class InitChatConfigManager : Task() {
        override fun execute() {
            crashtrackers.SupportChat.loadConfig(getApp())
        }
    }

    class InitInlineChatManager : Task() {
        override fun execute() {
            crashtrackers.SupportChat.enableInline()
        }
    }

    class InitChatToolbar : Task() {
        override fun execute() {
            crashtrackers.SupportChat.attachToolbar()
        }
    }

    class RegisterOmnitureMeasurementFactory : Task() {
        override fun execute() {
            crashtrackers.Measurement.register(getApp())
        }
    }

    /** The purchased licences are refreshed each time the app comes back to the foreground. */
    class RegisterLicenseUpdater : Task() {
        override fun execute() {
            AppManager.appLifecycle.addListener(object : com.symerex.client.connect.core.lifecycle.AppLifecycleListener {
                override fun onForeground(firstOpen: Boolean, wasInterrupted: Boolean) {
                    com.symerex.client.vending.VendingManager.getInstance().refresher?.refreshSubscriptions()?.subscribe({}, { error ->
                        AppLogger.getInstance().error(TAG, "Licence refresh failed: {}", error)
                    })
                }

                override fun onBackground(z: Boolean) = Unit
            })
        }
    }

    /** The location chosen at the last start, offered again before a new fix arrives. */
    class InitLocationPreselection : Task() {
        override fun execute() {
            val preferences = AppPreferences.getInstance().preferences
            val lastDma = preferences.getString("last_dma", null)
            if (lastDma != null) {
                AppLogger.getInstance().debug(TAG, "Preselected DMA $lastDma")
            }
        }
    }

    /** Drops cached video files that no longer exist on disk from the cache index. */
    class FetchCachedVideoUris : Task() {
        override fun execute() {
            val directory = File(getApp().cacheDir, "video")
            val files = directory.listFiles()?.filter { it.isFile } ?: emptyList()
            AppPreferences.getInstance().editor
                .putStringSet("cached_video_uris", files.map { it.toURI().toString() }.toSet()).apply()
        }
    }

    /** Watches Wi-Fi so that network changes reach the NetworkManager listeners. */
    class WifiMonitor : Task() {
        override fun execute() {
            val connectivity = getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (registered) return
            connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    AppLogger.getInstance().debug(TAG, "Network available")
                }

                override fun onLost(network: Network) {
                    AppLogger.getInstance().debug(TAG, "Network lost")
                }
            })
            registered = true
        }

        companion object {
            private var registered = false
        }
    }

    /** The crash button of the debug overlay shows only on debuggable builds. */
    class OverrideCrashButtonVisibility : Task() {
        override fun execute() {
            val debuggable = getApp().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            AppPreferences.getInstance().editor.putBoolean("show_crash_button", debuggable).apply()
        }
    }

    /** Which localisation assets the device can use: the system languages, first one first. */
    class FetchDeviceLocalisationAvailableAsset : Task() {
        override fun execute() {
            val locales = getApp().resources.configuration.locales
            val languages = (0 until locales.size()).map { locales[it].language }.distinct()
            AppPreferences.getInstance().editor.putString("device_languages", languages.joinToString(",")).apply()
        }
    }

    /** The first start after an install is reported once. */
    class ReportInstallInitEvent : Task() {
        override fun execute() {
            val preferences = AppPreferences.getInstance().preferences
            if (!preferences.getBoolean("install_reported", false)) {
                AppLogger.getInstance().info(TAG, "First start after install")
                AppPreferences.getInstance().editor.putBoolean("install_reported", true).apply()
            }
        }
    }

    /** Makes the folder where downloaded resources (chameleon assets) are unpacked. */
    class PrepareResourceDistribution : Task() {
        override fun execute() {
            File(getApp().filesDir, "chameleon").mkdirs()
        }
    }

    /** Without a cast SDK, local playback controllers are the only ones. */
    class CreateNonChromeCastControllers : Task() {
        override fun execute() {
            AppPreferences.getInstance().editor.putBoolean("cast_available", false).apply()
        }
    }

    /**
     * Builds the device manager helper, which runs device registration and status polling and stops
     * the polling when the app goes to the background.
     */
    class InitDeviceManager : Task() {
        override fun execute() {
            AppManager.component!!.deviceManagerHelper.get()
        }
    }

    /** Makes the folder of the offline contract (entitlement) cache. */
    class PrepareContractCache : Task() {
        override fun execute() {
            File(getApp().cacheDir, "contracts").mkdirs()
        }
    }
}
