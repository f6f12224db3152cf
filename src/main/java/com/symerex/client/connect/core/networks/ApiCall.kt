package com.symerex.client.connect.core.networks

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.connect.core.ott.OttUtils
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.data.OttProviderData
import rx.SingleSubscriber
import rx.Single

/**
 * One REST request run as an RxJava 1 Single source; kind selects the request.
 * Kind 1 (CoreAPI, OttAppProvider): the OTT provider list of the supported provider types,
 * fetched synchronously on the subscribing thread; an HTTP failure ends the Single with an error.
 */
class ApiCall(private val kind: Int, private val api: Any?, private val target: Any?) :
    Single.OnSubscribe<List<OttProviderData>> {

    override fun call(subscriber: SingleSubscriber<in List<OttProviderData>>) {
        when (kind) {
            1 -> {
                val provider = target as OttAppProvider
                try {
                    val response = (api as CoreAPI).getOttProviders(OttUtils.supportedProviderTypes()).execute()
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        subscriber.onError(IllegalStateException("Providers list request failed: ${response.code()}"))
                        return
                    }
                    AppLogger.instance().log(
                        "OttAppProvider",
                        "Providers list loaded: ${body.providers.size} (known before: ${provider.apps.size})",
                    )
                    subscriber.onSuccess(body.providers)
                } catch (e: Exception) {
                    subscriber.onError(e)
                }
            }

            else -> subscriber.onError(IllegalArgumentException("Unknown request kind $kind"))
        }
    }
}
