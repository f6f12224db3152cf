package com.symerex.client.connect.core

import app.deeplink2.DeepLinkBuilder
import app.resources.LogHelper
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.SystemClock
import com.symerex.client.connect.core.lifecycle.AppStartupSequence
import app.extensions.ExtensionRegistry
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.firebase.analytics.FirebaseAnalytics
import com.symerex.client.auth.IdmPlugin
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.Overrides
import com.symerex.client.connect.core.extensions.AppExtension
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.mobiidm.MobiIdmPlugin
import com.symerex.client.connect.core.login.mobiidm.SinglePassIdmPlugin
import com.symerex.client.connect.core.sequencer.task.TaskQueue
import com.symerex.client.connect.core.util.AndroidAppInfo
import com.symerex.client.connect.core.util.ClientOverrides
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.util.SeriesCallback
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.ConfigHolder
import com.symerex.client.util.ServerClock
import app.di2.AppComponent
import metrics.TimingRecorder
import settings.SettingsStore
import systemidconfig.SystemIdOverrides
import tester.TesterOverrides
import tester.TesterSettings
import valueconfig.ValueOverrides
import kotlin.text.Regex

/**
 * This class is used to control/manage the state of the app.
 */
abstract class AppManager : Application() {

    abstract fun createTaskQueue(): TaskQueue

    abstract fun isDebuggable(): Boolean

    abstract fun getAuthenticationInfo(): AuthenticationInfo?

    /**
     * Called once from onCreate, before any other startup step.
     */
    abstract fun createAppConfig(): SeriesCallback

    override fun onCreate() {
        super.onCreate()

        ConfigHolder.config = createAppConfig()

        // Records wall-clock creation time next to time since boot, which keeps counting during
        // deep sleep.
        startupTimings.values["app_created"] = System.currentTimeMillis()
        startupTimings.values["device_uptime"] = SystemClock.elapsedRealtime()
        startupTimings.mark("app_initialized")

        ServerClock.getInstance()
        appName = getString(R.string.global_app_label)
        // instance is assigned only here, so appContext and initDependencies see null until
        // onCreate reaches this line.
        instance = this
        app = this
        appUtils = AndroidAppInfo(this)
        // The deep links (DeepLinkBuilder.getBaseUrl and the paths) read their strings through the Application.
        DeepLinkBuilder.appManager = this

        TesterSettings.context = applicationContext
        TesterSettings.store = SettingsStore()
        var testerSettingsEnabled = true
        // stored tester values are only consulted when this package is installed
        val testerPackageInstalled = try {
            // Any exception here, not only a missing package, counts as not installed.
            TesterSettings.context.packageManager.getPackageInfo("com.symerex.client.connect.lmao", 1)
            true
        } catch (e: Exception) {
            false
        }
        if (testerPackageInstalled) {
            val defaultValue = TesterSettings.context.getString(2132018853)
            TesterSettings.store.getString(TesterSettings.context.getString(2132018581))
            TesterSettings.store.getString(TesterSettings.context.getString(2132018534))
            val storedValue = TesterSettings.store.getString(TesterSettings.context.getString(2132018533))
            // Tester settings stay enabled unless the package is installed and the stored value
            // equals the default string.
            testerSettingsEnabled = defaultValue != storedValue
        }
        TesterSettings.enabled = testerSettingsEnabled
        // The tester-settings report (the splash's LogHelper checks) reads the same context and store; it is the tester
        // app's, so it is off unless that app is installed and its settings are on.
        LogHelper.context = TesterSettings.context
        LogHelper.keyChecker = TesterSettings.store
        LogHelper.isDisabled = !(testerPackageInstalled && testerSettingsEnabled)

        Overrides.valueOverrideConfig = ValueOverrides(1)
        Overrides.systemIdOverrideConfig = SystemIdOverrides(1)
        Overrides.testerOverrideConfig = TesterOverrides(0)
        Overrides.clientOverrideConfig = ClientOverrides(1)

        FirebaseAnalytics.getInstance(this)

        // register every app extension class named in the manifest meta-data
        val applicationInfo: ApplicationInfo? = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo
        val metaData = applicationInfo?.metaData
        // Matches the prefix plus exactly one dot-free segment: "...appextension.player" matches,
        // "...appextension.a.b" does not.
        val extensionKeyRegex = Regex("^com\\.mobitv\\.client\\.connect\\.appextension\\.[^.]+$")
        // Without meta-data the chain yields null and no extension is registered.
        metaData?.keySet()?.forEach { key ->
            if (extensionKeyRegex.matches(key)) {
                val className = metaData.getString(key)
                if (className != null) {
                    try {
                        // Only a missing class is logged and skipped; other reflection failures,
                        // such as no public no-argument constructor, propagate out of onCreate.
                        val extensionClass = Class.forName(className)
                        if (AppExtension::class.java.isAssignableFrom(extensionClass)) {
                            val extension = extensionClass.newInstance() as AppExtension
                            ExtensionRegistry.extensions.add(extension)
                            AppLogger.getInstance()
                                    .debug("ExtensionRegistry", "registered extension $className")
                        } else {
                            AppLogger.getInstance()
                                    .warn("ExtensionRegistry", "class $className not an AppExtension class")
                        }
                    } catch (e: ClassNotFoundException) {
                        AppLogger.getInstance().error("ExtensionRegistry", e.toString())
                    }
                } else {
                    AppLogger.getInstance()
                            .warn("ExtensionRegistry", "appextension metadata value $key not a class name!")
                }
            }
        }
    }

    /**
     * Requires appLifecycle to be set. Android calls onTerminate only in emulated processes, not
     * on production devices.
     */
    /** The app's resources, under the name the core.util.metadata formatters (TimeSinceTranslator etc.) read strings by. */
    fun getResourceAccessor(): android.content.res.Resources = resources

    /** The playback URL builder of the app's graph (session3 PlaybackSession picks media by its templates). */
    fun urlManager(): app.media.MediaUrlBuilder = dependencies.getMediaUrlBuilder()

    /** The account's DMA profile of the graph (its channel lineup); StartupSupplier hands it to the TV controller after the first screen. */
    fun getUserProfile(): profile.UserProfile = dependencies.getChannelLineup()

    override fun onTerminate() {
        // unregister Activity lifecycle callbacks before app is terminated.
        unregisterActivityLifecycleCallbacks(appLifecycle.activityCallbacks)

        // shutdown Fresco drawee pipeline
        Fresco.shutDown()
        super.onTerminate()
    }

    companion object {
        /**
         * Null until onCreate runs.
         */
        @JvmField
        var instance: AppManager? = null

        @JvmField
        var component: AppComponent? = null

        @JvmStatic
        lateinit var dependencies: AppComponent

        @JvmStatic
        lateinit var dependencyProvider: AppComponent

        /** The dependency graph ([dependencies]), under the name the out-of-home check reads its component by. */
        @JvmStatic
        lateinit var componentHolder: AppComponent

        @JvmStatic
        var appVersionName: String? = null

        /**
         * Prefers the context from the dependency graph and falls back to the Application itself
         * before initDependencies.
         */
        @JvmStatic
        val appContext: Context?
            get() {
                return if (::dependencies.isInitialized) dependencies.coreComponent.contextProvider.get() else instance
            }

        @JvmStatic
        var appName = ""
            private set

        /** Set by InitTaskSequencer during onCreate; throws if read before. */
        @JvmStatic
        lateinit var appLifecycle: AppLifecycle

        /** The theme of the app's context; null before there is one. DetailsSeriesEpisodeFragment reads it. */
        @JvmStatic
        @get:JvmName("getAppTheme")
        val theme: android.content.res.Resources.Theme?
            get() = appContext?.theme

        @JvmStatic
        lateinit var appUtils: AndroidAppInfo
            private set

        @JvmStatic
        val startupTimings = AppStartupSequence.timings

        /**
         * This and the device getters below throw until initDependencies has set dependencies.
         */
        @JvmStatic
        val deviceType: DeviceType
            get() = dependencies.deviceProfile().deviceType

        @JvmStatic
        val deviceName: String
            get() = dependencies.deviceProfile().deviceName()

        @JvmStatic
        val appLabel: String
            get() {
                val profile = dependencies.deviceProfile()
                val labelId = if (profile.isFireTV()) 2132017579 else 2132017575
                return profile.context.getString(labelId)
            }

        @JvmStatic
        val appShortName: String
            get() {
                val profile = dependencies.deviceProfile()
                val nameId = if (profile.isFireTV()) 2132017577 else 2132017576
                return profile.context.getString(nameId)
            }

        /**
         * Creates a new plugin on every read; nothing is cached.
         */
        @JvmStatic
        val idmPlugin: IdmPlugin
            get() = if (ClientUtils.isSinglePassAuthSupported(dependencies.getClientConfig())) {
                SinglePassIdmPlugin()
            } else {
                MobiIdmPlugin(ClientUtils.getDeviceId(instance), dependencies.getAppPreferences(), dependencies.getClientConfig())
            }

        @JvmStatic
        val isMobile: Boolean
            get() = dependencies.deviceProfile().deviceType == DeviceType.MOBILE

        @JvmStatic
        val isFireTV: Boolean
            get() = dependencies.deviceProfile().isFireTV()

        @JvmStatic
        val isTablet: Boolean
            get() = dependencies.deviceProfile().deviceType == DeviceType.TABLET

        // The call forms the Kotlin callers read these properties in (Java sees the properties'
        // own getters under these names).
        @JvmName("dependencyProviderCall")
        fun getDependencyProvider(): AppComponent = dependencyProvider

        @JvmName("dependenciesCall")
        fun getDependencies(): AppComponent = dependencies

        @JvmName("appContextCall")
        fun getAppContext(): Context? = appContext

        @JvmName("appLifecycleCall")
        fun getAppLifecycle(): AppLifecycle = appLifecycle

        @JvmName("deviceTypeCall")
        fun getDeviceType(): DeviceType = deviceType

        @JvmName("deviceNameCall")
        fun getDeviceName(): String = deviceName

        @JvmName("appLabelCall")
        fun getAppLabel(): String = appLabel

        @JvmName("isFireTVCall")
        fun isFireTV(): Boolean = isFireTV

        @JvmName("isMobileCall")
        fun isMobile(): Boolean = isMobile

        @JvmName("isTabletCall")
        fun isTablet(): Boolean = isTablet

        /**
         * Lets appLifecycle exit the activity, then terminates the VM with status 0, so this never
         * returns normally.
         */
        @JvmStatic
        fun killApp(activity: Activity) {
            appLifecycle.activityCallbacks.finishAllActivities()
            Runtime.getRuntime().exit(0)
        }

        /**
         * The dependency graph that [component] holds is what [dependencies] and
         * [dependencyProvider] hand out.
         */
        @JvmStatic
        fun initDependencies() {
            component!!.let {
                // Needs component set. Calling again replaces both dependencies and
                // dependencyProvider.
                dependencies = it
                dependencyProvider = it
                componentHolder = it
                appComponent = it
                appServices = it
                services = it
                platform = it
            }
        }

        /**
         * The dependency graph, under the name most callers read it by (the same as [dependencies];
         * a field, set with it, so that Java callers read it as one).
         */
        @JvmStatic
        lateinit var appComponent: AppComponent

        /** The running application (the same as [instance]), under the name the analytics payloads read it by from Java. */
        @JvmField
        var app: AppManager? = null

        /** The dependency graph under the name the image, toast and upgrade screens read it by (the same as [dependencies]). */
        @JvmStatic
        lateinit var appServices: AppComponent

        /** The dependency graph under the name the VID, search and playback screens read it by (the same as [dependencies]). */
        @JvmStatic
        lateinit var services: AppComponent

        /** The dependency graph under the name app.personalization.PersonalizationModelProxy reads it by (the same as [dependencies]). */
        @JvmStatic
        lateinit var platform: AppComponent

        /** The dependency graph under the name the client-config task reads it by (the same as [dependencies]). */
        @JvmStatic
        val components: AppComponent
            get() = dependencies

        /** The dependency graph under the name the recording set-up reads the guide services by (network.serviceManager). */
        @JvmStatic
        val network: AppComponent
            get() = dependencies

        /** The app lifecycle under its short name (the same as [appLifecycle]). */
        @JvmStatic
        val lifecycle: AppLifecycle
            get() = appLifecycle

        /** The client config (the graph's), under the name the TV menu reads it by. */
        @JvmStatic
        val clientConfig: com.symerex.client.connect.core.util.clientconfig.ClientConfig
            get() = dependencies.getClientConfig()

        /** The build's option flags ([ConfigHolder.config]), under the name the TV recordings list's focus handler reads them by. */
        @JvmStatic
        fun getConfig(): SeriesCallback = ConfigHolder.config

        /** The profile manager (the graph's), under the name the TV menu reads it by. */
        @JvmStatic
        val profileManager: com.symerex.client.connect.core.login.ProfileManager
            get() = dependencies.getProfileManager()

        /** The recording manager (the graph's), under the name the TV menu reads it by. */
        @JvmStatic
        val recordingManager: com.symerex.client.connect.core.recording.RecordingManager
            get() = dependencies.getRecordingManager()

        /** Whether this is a Fire TV (the same as [isFireTV]), in the call form the PIN dialog uses. */
        @JvmStatic
        fun isFireTv(): Boolean = isFireTV

        /** The dependency graph, under the name the search data sources read their services through. */
        @JvmStatic
        fun getServiceProvider(): AppComponent = dependencies

        /** The activity on screen (null when none is), as the app lifecycle tracks it. */
        @JvmStatic
        fun getActivity(): Activity? = appLifecycle.currentActivity

        /** The on-demand search, as the deep-link content resolution reads it (RxJava 1). */
        @JvmStatic
        fun onDemandManager(): com.symerex.client.connect.core.ondemand.OnDemandSearch =
            com.symerex.client.connect.core.ondemand.OnDemandSearch(dependencies.getOnDemandManager())

        /** The profile's watch history (its recents): find(id) gives the entry of the content with that id, or null. */
        @JvmStatic
        fun watchHistory(): app.content3.RecentsRepository = dependencies.getProfileRepository().recentsCache

        /** The application context; throws before onCreate. */
        @JvmStatic
        fun getContext(): Context = appContext!!

        /** The app's version and locale; throws before onCreate. */
        @JvmStatic
        fun getAppInfo(): AndroidAppInfo = appUtils!!

        @JvmStatic
        fun appName(): String = appName

        /**
         * The phone and tablet startup screen reads a deep link from the "deep_link_url" extra; TV
         * screens read it from the intent data.
         */
        @JvmStatic
        fun useDeepLinkExtra(): Boolean =
            deviceType != DeviceType.ANDROID_TV && deviceType != DeviceType.FIRE_TV
        /**
         * True on both TV platforms (Android TV and Fire TV).
         */
        @JvmStatic
        fun isTvDevice(): Boolean = deviceType == DeviceType.ANDROID_TV || deviceType == DeviceType.FIRE_TV

        /** The app is used without a signed-in account (a guest has no recents of their own to sync). */
        @JvmStatic
        fun isGuestMode(): Boolean = !dependencies.getAuthController().isLoggedIn()

        /** Search history is not kept while no one is signed in (the history is the signed-in profile's). */
        @JvmStatic
        fun isHistoryDisabled(): Boolean = isGuestMode()

        /** Animations are turned off on the device (the system animator duration scale is 0). */
        @JvmStatic
        fun isAnimationsDisabled(): Boolean = android.provider.Settings.Global.getFloat(getContext().contentResolver,
            android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f

        /** Throws unless the app's graph has been set up (initDependencies has run). */
        @JvmStatic
        fun ensureInitialized() {
            check(::dependencies.isInitialized) { "AppManager is not initialized" }
        }

        /** Live requests may start from the lite EPG's channel entry (the enable_lite_epg flag). */
        @JvmStatic
        fun isLiteEpgEnabled(): Boolean = com.symerex.client.connect.core.featureflags.FeatureFlags.enableLiteEpg

        /** The playback session id that the media init makes once per process (a digest of the build and the start time). */
        @JvmStatic
        var sessionId: String? = null

        /** The app's name as the media requests carry it. */
        val APP_NAME: String
            get() = appName

        /** The device type as the backend's template and media requests name it, e.g. "android_tv". */
        @JvmStatic
        fun getDeviceTypeName(): String = deviceType.name.lowercase()

        /** The client type of the media session: the device type name. */
        @JvmStatic
        fun getClientType(): String = getDeviceTypeName()

        /** Going to the background ends a playing or paused playback (the enable_background_stop flag). */
        @JvmStatic
        fun isBackgroundStopEnabled(): Boolean = com.symerex.client.connect.core.featureflags.FeatureFlags.enableBackgroundStop

        /** The data the TV deep links search through, over the graph's on-demand API. */
        @JvmStatic
        val repositories: Repositories
            get() = Repositories(dependencies.getOnDemandApi())

        /**
         * The app's feature environment; its only reader is app.browse.DeferredRunnable's
         * series-options arm (RecordOptionsFragment), which delays its focus step only when the
         * feature is on.
         */
        @JvmStatic
        val environment: Environment = Environment()
    }

    /** The app's environment as DeferredRunnable's series-options arm (its only user) reads it: its features. */
    class Environment {
        private val features = Features()

        fun getFeatures(): Features = features

        /** A release build (not debuggable); RecordingCardPresenter shows program ids only outside one. */
        fun isProduction(): Boolean = LogHelper.isReleaseBuild
    }

    /**
     * The recording feature of the operator's configuration (FeatureFlags' "enable_recordings"),
     * the feature the series options screen belongs to.
     */
    class Features {
        fun isEnabled(): Boolean = com.symerex.client.connect.core.featureflags.FeatureFlags.isRecordingsEnabled()
    }
}
