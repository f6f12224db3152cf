/*
 * One class drives two remote-config jobs, chosen by taskType. Type 0 sets up cache-bust polling
 * from enable_cache_buster_polling_sec; any other value starts performance logging with the
 * configured distribution percentage. Each run stores the value it used in companion fields shared
 * by all instances. isCompleted compares those stored values with the current config, so the task
 * counts as done until the config changes. Both branches complete synchronously inside execute.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.PerfLogger
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.util.SystemInfo
import perf.PerfLogging
import java.util.concurrent.TimeUnit

class RemoteConfigTask(
    val clientConfig: ClientConfig,
    context: Context,
    val taskType: Int
) : SequencerTask(context) {

    override fun execute() {
        when (taskType) {
            CACHE_POLLING_TASK -> {
                val pollingSec = clientConfig.getInt(KEY_POLLING_INTERVAL_SECONDS)
                // Stored before the range check, so an out-of-range value still makes isCompleted
                // true afterwards.
                cachePollingSec = pollingSec
                val cacheBustPolling = AppManager.dependencies.appComponent.cacheBuster.get()
                val logger = cacheBustPolling.logger
                logger.info("startCachePolling()")
                logger.info("stopCachePolling()")
                // The previous subscription is always dropped first, so an out-of-range value
                // leaves no polling active.
                cacheBustPolling.pollingSubscription?.dispose()
                cacheBustPolling.pollingSubscription = null
                // Polling only runs for intervals between 3 minutes and 1 hour
                if (pollingSec in 180..3600) {
                    // Example: a value of 300 stores a subscription that calls bustCache(300) and
                    // logs any error; 120 or 7200 leave the subscription null.
                    cacheBustPolling.pollingSubscription = A9.u.interval(0L, pollingSec.toLong(), TimeUnit.SECONDS)
                        .subscribeOn(L9.a_2.c)
                        .subscribe(
                            { cacheBustPolling.bustCache(pollingSec) },
                            { cacheBustPolling.logger.error(it.message, it) }
                        )
                }
                taskComplete()
            }
            else -> {
                // Set before the device id is read. A null deviceId throws at the !! below after
                // this flag is already true.
                perfLoggingStarted = true
                val deviceId = SystemInfo.deviceId(context)
                val distributionPct = clientConfig.getDouble(KEY_PERF_LOG_DIST_PCT)
                perfLoggingPct = distributionPct
                val perfLogger = PerfLogger("dev_logging", distributionPct)
                PerfLogging.sink = perfLogger.forDevice(deviceId!!)
                taskComplete()
            }
        }
    }

    override fun isCompleted(): Boolean = when (taskType) {
            CACHE_POLLING_TASK -> {
                // Example: stored 300 with config still 300 means completed; config changed to 600
                // means the task runs again. cachePollingSec starts at 0, so a config value of 0
                // counts as completed before any run.
                clientConfig.getInt(KEY_POLLING_INTERVAL_SECONDS) == cachePollingSec
            }
            else -> {
                // Needs a previous run and an exactly equal Double, so any change to the
                // percentage makes the task run again.
                perfLoggingStarted &&
                    clientConfig.getDouble(KEY_PERF_LOG_DIST_PCT) == perfLoggingPct
            }
        }

    companion object {
        private const val CACHE_POLLING_TASK = 0
        private const val KEY_POLLING_INTERVAL_SECONDS = "enable_cache_buster_polling_sec"
        private const val KEY_PERF_LOG_DIST_PCT = "remote_performance_logging_distribution_pct"

        var cachePollingSec: Int? = 0

        var perfLoggingStarted = false
        var perfLoggingPct: Double? = null
    }
}
