/*
 * Runs the repeating registration and status-check timers and holds their intervals in seconds. An
 * interval of -1 means unset, and the getters then fall back to clientConfig. Each start method
 * cancels its previous subscription and creates a new interval Observable whose ticks call
 * devicePollingCallback, so that callback must be assigned first.
 */
package com.symerex.client.connect.core.device

import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.core.util.rx.ResultFilterTransformer
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class DeviceStatePoller constructor(
    private val clientConfig: ClientConfig
) {
    @JvmField
    var registrationPollInterval: Long = -1
    @JvmField
    var statusCheckPollInterval: Long = -1

    /**
     * Both fields are still -1 here, so the getters return the config values; afterwards config is
     * read again only if a field is set back to -1.
     */
    init {
        // Set default polling values
        registrationPollInterval = getRegistrationPollInterval()
        statusCheckPollInterval = getStatusCheckPollInterval()
    }

    var registrationSubscription: Subscription? = null
    var statusCheckSubscription: Subscription? = null
    lateinit var devicePollingCallback: DevicePollingCallback

    fun getStatusCheckPollInterval(): Long {
        return statusCheckPollInterval.takeIf { it != -1L }
            ?: clientConfig.getLong("device_checkstatus_poll_interval")
    }

    fun getRegistrationPollInterval(): Long {
        return registrationPollInterval.takeIf { it != -1L }
            ?: clientConfig.getLong("device_register_poll_interval")
    }

    /**
     * @param initialDelay delay period in seconds for first poll
     */
    fun startDeviceRegistrationPolling(
        intervalDelay: Long,
        initialDelay: Long = -1
    ) {
        // Cancelling first keeps at most one registration timer per poller.
        registrationSubscription?.let {
            it.unsubscribe()
        }
        registrationSubscription = null

        // With initialDelay -1 the first tick waits one interval; with interval 3600 and
        // initialDelay 2600, ticks come at 2600, 6200, 9800 seconds.
        val scheduler =
            Observable.interval(
                if (initialDelay == -1L) {
                    intervalDelay
                } else {
                    initialDelay
                },
                intervalDelay,
                TimeUnit.SECONDS
            )
                .subscribeOn(Schedulers.io())
        registrationSubscription =
            scheduler.doOnNext {
                devicePollingCallback.onRegistrationPoll()
            }
                .subscribe(ResultFilterTransformer())
    }

    fun startDeviceStatusCheckPolling() {
        // The interval is read once here, so changing statusCheckPollInterval affects a running
        // timer only after this method is called again.
        val interval = getStatusCheckPollInterval()
        statusCheckSubscription?.let {
            it.unsubscribe()
        }
        statusCheckSubscription = null

        statusCheckSubscription =
            Observable.interval(interval, interval, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    devicePollingCallback.onStatusCheckPoll()
                }
                .subscribe(ResultFilterTransformer())
    }

}
