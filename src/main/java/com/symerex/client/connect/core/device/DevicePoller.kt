/*
 * Runs two independent repeating timers on the io scheduler, one for device registration and one
 * for status checks, and forwards each tick to devicePollingCallback. Intervals are in seconds and
 * are read from ClientConfig once, at construction, then cached. devicePollingCallback must be
 * assigned before the first tick fires. Starting either poll again disposes its earlier
 * subscription, so at most one of each runs at a time.
 */
package com.symerex.client.connect.core.device

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class DevicePoller(private val clientConfig: ClientConfig) {
    private var registerPollSubscription: Disposable? = null
    /**
     * -1 means not yet read; each getter falls back to ClientConfig only while its field still
     * holds -1.
     */
    private var registerPollInterval: Long = -1
    private var checkStatusSubscription: Disposable? = null
    private var checkStatusPollInterval: Long = -1
    internal lateinit var devicePollingCallback: DevicePollingCallback

    /**
     * Runs after the field initializers, so both getters still see -1 and read ClientConfig here.
     * Later calls return the cached values.
     */
    init {
        registerPollInterval = getRegisterPollInterval()
        checkStatusPollInterval = getCheckStatusPollInterval()
    }

    fun getCheckStatusPollInterval(): Long {
        if (checkStatusPollInterval == -1L) {
            return clientConfig.getLong("device_checkstatus_poll_interval")
        }
        return checkStatusPollInterval
    }

    fun getRegisterPollInterval(): Long {
        if (registerPollInterval == -1L) {
            return clientConfig.getLong("device_register_poll_interval")
        }
        return registerPollInterval
    }

    /**
     * initialDelay -1 with pollInterval 60 first fires at 60s and then every 60s, while
     * initialDelay 0 fires at once. This method ignores the cached registerPollInterval and uses
     * only its argument.
     */
    fun startRegisterPolling(pollInterval: Long, initialDelay: Long) {
        registerPollSubscription?.dispose()
        registerPollSubscription = null
        // An initial delay of -1 waits one poll interval before the first tick.
        val delay = if (initialDelay == -1L) pollInterval else initialDelay
        // doOnError only logs. After an error the interval stream terminates and stays stopped
        // until this method is called again.
        registerPollSubscription = Observable
            .interval(delay, pollInterval, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .doOnNext {
                devicePollingCallback.onRegistrationPoll()
            }
            .doOnError(
                RegisterPollErrorLogger
            )
            .subscribe()
    }

    fun startCheckStatusPolling() {
        val pollInterval = getCheckStatusPollInterval()
        checkStatusSubscription?.dispose()
        checkStatusSubscription = null
        // The first tick always waits one full interval; unlike registration polling, there is no
        // immediate start.
        checkStatusSubscription = Observable
            .interval(pollInterval, pollInterval, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .doOnNext {
                devicePollingCallback.onStatusCheckPoll()
            }
            .doOnError(
                CheckStatusErrorLogger
            )
            .subscribe()
    }

    /**
     * Logs registration-stream errors the same way CheckStatusErrorLogger logs status-check
     * errors.
     */
    object RegisterPollErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            AppLogger.getInstance().debug(
                "DeviceStatePoller",
                "onError() with throwable: $t"
            )
        }
    }
}
