package com.symerex.client.connect.core.media.blackout

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ExtendedMetadataUtils
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.platform.core.dto.RangeBlackoutPolicy
import com.symerex.platform.core.rest.BlackoutServicePoliciesApi
import io.reactivex.rxjava3.core.Single
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The blackout policies of a channel, from the backend's blackout service, for this device type and
 * the viewer's zip code. A channel is blacked out over a time range when a policy in force then
 * replaces its own media (with an alternate media or a slate).
 */
class BlackoutAPI(
    val service: BlackoutServicePoliciesApi,
    val zipCodeProvider: ZipCodeProvider,
    val deviceType: String,
    val clientConfig: ClientConfig,
    val logger: Logger,
) {

    fun interface ZipCodeProvider {
        fun getZipCode(): String?
    }

    fun interface Logger {
        fun log(tag: String, message: String)
    }

    constructor() : this(
        AppManager.dependencies!!.getRestConnector().getNewService(BlackoutServicePoliciesApi::class.java),
        ZipCodeProvider { AppManager.dependencies!!.getEpgDmaManager().locationProvider.currentLocation.zipCode },
        AppManager.deviceType.name,
        AppManager.dependencies!!.getClientConfig(),
        Logger { tag, message -> AppLogger.getInstance().debug(tag, message) },
    )

    /** A time in milliseconds as the service takes it: ISO-8601 in UTC. */
    fun formatTimestamp(millis: Long): String = synchronized(BlackoutAPI) { TIMESTAMP_FORMAT.format(Date(millis)) }

    /**
     * The range policies of the channel between [start] and [end] (epoch seconds). A channel without
     * a call sign has none.
     */
    fun fetchPolicies(channel: Channel, start: Long, end: Long): Single<List<RangeBlackoutPolicy>> {
        val callSign = ExtendedMetadataUtils.getValue(CALL_SIGN, channel.extendedMetadata)
        if (callSign.isNullOrEmpty()) {
            return Single.just(emptyList())
        }
        val zipCode = zipCodeProvider.getZipCode()
        logger.log(TAG, "Requesting blackouts via Range API for $callSign from $start to $end, zip code: $zipCode, device type: $deviceType")
        val request = service.getBlackoutPoliciesForRange(callSign, formatTimestamp(start * 1000), formatTimestamp(end * 1000), zipCode, deviceType)
        return Single.create { emitter ->
            val subscription = request.toSingle().subscribe({ emitter.onSuccess(it ?: emptyList()) }, { emitter.tryOnError(it) })
            emitter.setCancellable { subscription.unsubscribe() }
        }
    }

    /**
     * Whether a policy replaces the channel's media at some time between [start] and [end] (epoch
     * seconds). No channel is never blacked out.
     */
    fun checkBlackout(channel: Channel?, start: Long, end: Long): Single<Boolean> {
        if (channel == null) {
            return Single.just(false)
        }
        return fetchPolicies(channel, start, end).map { policies ->
            val timeline = BlackoutTimeline(deviceType, channel.id ?: "", channel.mediaId ?: "", start, end, clientConfig)
            timeline.setBlackoutPolicies(policies)
            logger.log(TAG, "Range check for ${channel.name}: ${timeline.blackoutEvents}")
            timeline.hasNonMediaBlackouts()
        }
    }

    /** [checkBlackout] as an RxJava 1 Observable, the form core.media.blackout.BlackoutRangeChecker (the RxJava 1 range poller) calls. */
    fun checkRange(channel: Channel?, start: Long, end: Long): rx.Observable<Boolean> =
        rx.Observable.fromCallable { checkBlackout(channel, start, end).blockingGet() }

    companion object {
        private const val TAG = "BlackoutAPI"
        const val CALL_SIGN = "em_call_sign_ssi"

        private val TIMESTAMP_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }
}
