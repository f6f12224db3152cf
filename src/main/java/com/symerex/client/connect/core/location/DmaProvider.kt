package com.symerex.client.connect.core.location

import app.events.dispatch.ObservableField
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.platform.core.rest.DmaServiceApi
import rx.Completable
import rx.schedulers.Schedulers

internal class DmaProvider(private val dmaServiceApi: DmaServiceApi) {

    companion object {
        private const val TAG = "DmaProvider"
    }

    var name: String? = null
        private set
    var zipCode: String? = null
        private set

    /** The zip code of each DMA answer ("" when the answer has none), for screens that follow it. */
    val zipCodes = ObservableField("")

    /**
     * The request runs on the io scheduler, so name and zipCode are written there, and a null
     * response clears both. Errors are logged and still reach the subscriber. A null [zip] asks for
     * the DMA of the device's own location.
     */
    fun updateDma(zip: String?): Completable = dmaServiceApi.getDMA("account", zip, null, null)
            .subscribeOn(Schedulers.io())
            .doOnNext { response ->
                name = response?.name
                zipCode = response?.zipCode
                zipCodes.set(zipCode ?: "")
                AppLogger.getInstance().debug(TAG, "DMA response - Name: $name, Zip code: $zipCode")
                AppLogger.getInstance().metadata.updateZipCode(zipCode)
            }
            .doOnError { error -> AppLogger.getInstance().error(TAG, "DMA request failed: $error") }
            .toSingle()
            .toCompletable()
}
