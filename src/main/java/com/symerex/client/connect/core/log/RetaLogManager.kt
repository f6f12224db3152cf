/*
 * Builds the RETA event pipeline from client config, device type, operator assets and project
 * credentials, then registers it under the key "default". start is the entry point: it skips the
 * work when reporting is off or an instance exists, runs initialize, and on success sets the app
 * info and points AppLogger's event sink at a RetaLogSubscriber. Any exception from initialize,
 * such as a missing project id, an out-of-range batch size or a duplicate key, is logged and
 * leaves the sink unset. The pipeline's own log lines come back into AppLogger through
 * logWithLevel.
 */
package com.symerex.client.connect.core.log

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.assets.AssetLoader
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.operator.data.OperatorRetaConfig
import com.symerex.client.connect.core.util.BuildInfo
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.reta.android.database.RetaRoomDatabase
import com.symerex.client.reta.android.store.RoomEventStore
import com.symerex.client.reta.exception.RetaException
import com.symerex.client.reta.logger.NetworkLogger
import com.tivo.kmm.reta.api.PubSubSettings
import com.tivo.kmm.reta.connection.PubSubConnection
import com.tivo.kmm.reta.log.LogLevel
import credentials.ProjectIdProvider
import app.errors2.RequestTag
import app.log.RetaLogger
import app.reta.EventPipeline as RetaRegistry
import reta.RetaConfig
import app.guide.AppUtils
import java.io.File
import java.util.Locale

class RetaLogManager {

    fun initialize(builder: RetaConfig.Builder, isDebug: Boolean, appMgr: AppManager) {
        val retaLogger = RetaLogger { key: String, message: String, level: LogLevel ->
            logWithLevel(this, key, message, level)
        }
        val appUtils = AppUtils(appMgr, retaLogger)

        // The pipeline's internal logging is switched on only when start found the build
        // debuggable.
        retaLogger.setEnabled(isDebug);
        val batchSize: Int = AppManager.dependencies.getClientConfig().getInt("reta_batch_size")
        var batchInterval: Int
        // Mobile and tablet share one batch interval key, and every other device reads the TV key.
        if (AppManager.isMobile() || AppManager.isTablet()) {
            batchInterval = AppManager.dependencies.config
                .getInt("reta_batch_interval_sec_mobile")
        } else {
            batchInterval = AppManager.dependencies.config
                .getInt("reta_batch_interval_sec_tv")
        }
        val retaDeleteTime: Int = AppManager.dependencies.getClientConfig().getInt(
            "reta_delete_events_after_min"
        )

        builder.setBatchSize(batchSize)
        // intervals outside 15 - 600 seconds fall back to 300 seconds
        batchInterval = if (batchInterval < 15 || batchInterval > 600) {
            // For example 10 or 900 become 300, while 15 and 600 are kept because both bounds are
            // inclusive.
            300
        } else {
            batchInterval
        }
        builder.setBatchInterval(batchInterval)
        builder.setApplicationUtils(appUtils)
        builder.setLogger(retaLogger)
        builder.setEventStorePersistorTime(retaDeleteTime)

        var env = ""
        var operatorRetaConfig: OperatorRetaConfig? = null
        // The operator's reta_config.json is read only on tablet layouts that have an operator
        // config, and its topic id wins when it is present.
        if (ClientUtils.isTabletLayout) {
            val operatorManager = AppManager.dependencies.operatorManager
            if (operatorManager.hasOperatorConfig()) {
                val assetLoader = operatorManager.operatorAssets.assetLoader
                val assetsDir = AssetLoader.getAssetDirectory("chameleon/assets")
                operatorRetaConfig = assetLoader.readJson(File(assetsDir, "reta_config.json"), OperatorRetaConfig::class.java)
            }
            env = operatorRetaConfig?.pubsub_topic_id ?: ""
        }

        // without an operator topic id, fall back to the pubsub_topic_id string resource
        if (env.isEmpty()) {
            val flavorPrefix = if ("".isNotBlank()) "_" else ""
            // getIdentifier returns 0 for a missing resource and getString then throws, which
            // start catches.
            env = appMgr.getString(
                appMgr.resources.getIdentifier(flavorPrefix + "pubsub_topic_id", "string", appMgr.packageName)
            )
        }

        val projectIdProvider = ProjectIdProvider(appMgr, retaLogger)
        var projectId = projectIdProvider.projectInfo?.get("project_id")
        // A missing project id triggers one refresh; if it is still missing, the exception ends
        // initialization before anything is registered.
        if (projectId == null) {
            projectIdProvider.refreshProjectInfo()
            projectId = projectIdProvider.projectInfo?.get("project_id")
        }
        if (projectId == null) {
            throw Exception("error fetching project id")
        }
        // The same provider supplies both the project id and the access used by the Pub/Sub
        // settings.
        val accessProvider = projectIdProvider
        val pubSubSettings = PubSubSettings(projectId, env, accessProvider)
        builder.setPubSubSettings(pubSubSettings)

        val maxEventStoreThreshold: Int =
            AppManager.dependencies.getClientConfig().getInt("reta_max_event_store_threshold")
        builder.setMaxEventStoreThreshold(maxEventStoreThreshold)

        // Each pipeline error becomes an ErrorEvent in AppLogger whose tag is a RequestTag key
        // built from the name "RETA", the sequence, the slot and the HTTP status.
        builder.setErrorCallback { sequence: Int, slot: Int, httpStatus: Int, expMessage: String ->
            val tag: String = RequestTag("RETA")
                .apply { this.sequence = sequence }
                .apply { this.slot = slot }
                .apply { this.httpStatus = httpStatus }
                .buildKey()
            AppLogger.getInstance()
                .logEvent(ErrorEvent(tag, expMessage, "Reta Error", AppLogger.getInstance().defaultCategory))
        }

        // build the reta instance and register it under the default key
        val configuredBatchSize = builder.batchSize
        // A batch size of 0, or anything above 1000, is refused, so 1000 passes and 1001 throws.
        if (configuredBatchSize == 0 || configuredBatchSize > 1000) {
            throw IllegalStateException("Batch size should be between than 0 - 1000")
        }
        if (builder.pubSubSettings == null) {
            throw IllegalStateException("Cannot create instance without a valid PubSubSettings")
        }
        val eventLoggers = builder.eventLoggers
        val eventFilters = builder.eventFilters
        val eventDecorators = builder.eventDecorators
        val applicationUtils = builder.applicationUtils
        val logger = builder.logger
        val flushListeners = builder.flushListeners
        val retaBatchSize = builder.batchSize
        val retaBatchInterval = builder.batchInterval
        val settings = builder.pubSubSettings
        val eventStoreThreshold = builder.maxEventStoreThreshold
        val persistorTime = builder.eventStorePersistorTime
        val errorCallback = builder.postOnErrorEvent
        val context: Context = builder.context
        // Every value is read from the builder after the setters above, so the checks and the
        // config see the same batch size, interval and settings.
        val reta = RetaConfig(
            eventLoggers,
            eventFilters,
            eventDecorators,
            applicationUtils,
            logger,
            flushListeners,
            retaBatchSize,
            retaBatchInterval
        )
        // Both stay null if creating the store or the connection throws. The instance is then
        // not registered and the error is passed to the caller.
        reta.eventStore = null
        reta.connection = null
        try {
            val database = RetaRoomDatabase.getDatabase(context, "")
            // The store gets an empty database name, the value read from
            // reta_delete_events_after_min, and the same error callback that the network logger
            // uses.
            reta.eventStore = RoomEventStore(database, logger, context, "", persistorTime, errorCallback)
            val clock = { System.currentTimeMillis() }
            if (settings != null) {
                reta.connection = PubSubConnection(settings, clock, logger)
            }
            // The network logger is added both as an event logger and as a flush listener, so it
            // receives events and flush requests alike.
            val networkLogger = NetworkLogger(reta.eventStore!!, reta.connection!!, reta, eventStoreThreshold, errorCallback)
            eventLoggers.add(networkLogger)
            flushListeners.add(networkLogger)
            if (applicationUtils == null) {
                AppUtils(context, logger)
            }
        } catch (e: Exception) {
            // the instance is not registered if its event store could not be created
            throw e
        }
        // The check and the insert run under one lock on the registry class, so two racing
        // initializations cannot both register; the second one throws RetaException.
        synchronized(RetaRegistry::class) {
            val instances = RetaRegistry.instances
            if (instances.containsKey("default")) {
                throw RetaException("Instance already initialized for given key")
            }
            instances["default"] = reta
        }
    }

    companion object {

        /**
         * The remote-logging step of the start (after the client config has loaded): when the config
         * turns RETA reporting on, builds and registers the pipeline once per process and routes the
         * app's analytics events ([AppLogger.logEvent]) into it through a [RetaLogSubscriber].
         */
        @JvmStatic
        fun start(appMgr: AppManager) {
            if (!ClientUtils.isRetaReportingEnabled() || RetaRegistry.DefaultInstanceAccess.hasDefaultInstance) return
            // The debuggable flag comes from the installed application's flags, not from a build
            // constant.
            val debuggable = (appMgr.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
            try {
                RetaLogManager().initialize(RetaConfig.Builder(appMgr), debuggable, appMgr)
            } catch (e: Exception) {
                // A config the pipeline refuses (batch size, project, topic) leaves events in the log only.
                AppLogger.getInstance().error("RetaLogManager", "RETA pipeline not started: {}", e)
                return
            }
            // Reached only after a successful initialize, so the sink below is never set for a
            // pipeline that failed to start.
            initAppInfo()
            val subscriber = app.tasks.RetaLogSubscriber()
            // Only RetaEvent instances reach the subscriber; any other event passed to the sink is
            // dropped here.
            AppLogger.getInstance().eventSink = { event -> if (event is RetaEvent) subscriber.handleEvent(event) }
        }

        fun initAppInfo() {
            // The language is always the English display name of "en", whatever the device locale.
            AppLogger.getInstance().retaLogger
                .setAppInfo(BuildInfo.appVersion(), BuildInfo.buildVariant(), Locale("en").getDisplayLanguage(Locale.ENGLISH))
        }

        fun logWithLevel(logManager: RetaLogManager, key: String, message: String, level: LogLevel) {
            // LogLevel ordinals mapped to the app logger
            when (level.ordinal) {
                0 -> {
                    AppLogger.getInstance().trace(key,message)
                }
                1 -> {
                    AppLogger.getInstance().info(key,message)
                }
                2 -> {
                    AppLogger.getInstance().debug(key,message)
                }
                3 -> {
                    AppLogger.getInstance().warn(key,message)
                }
                4 -> {
                    AppLogger.getInstance().error(key,message)
                }
                5 -> {
                    AppLogger.getInstance().error(key,message)
                }
            }
        }
    }
}
