/*
 * Builds the per-batch record that ad prefetching shares and formats image-download performance
 * events. Each instance draws its own random batch number once, at construction, and holds the
 * list of loaded ads that failure handling later searches by index. logImageDownload turns a byte
 * count, URL and line item id into a multi-line category text on a PerformanceTask and sends it,
 * so every event from one batch carries the same batch_no.
 */
package com.symerex.client.connect.tv.hpt.util

import android.util.Base64
import com.symerex.client.connect.tv.hpt.event.AdLogger
import com.symerex.client.rest.data.Advertisement
import app.performance.PerformanceTask
import java.text.DecimalFormat
import kotlin.random.Random

/**
 * holds data for advertisement objects and passes them around
 * mainly used to generate a batch number and store set of advertisement
 */
class AdBatchTracker(val adLogger: AdLogger) {
    /**
     * Must be assigned before any reader runs: AdImagePrefetchCallback.onPrefetchFailed calls
     * indexOf on it, and a read before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var loadedAdsList: List<Advertisement>
    /**
     * Drawn from 1 up to Long.MAX_VALUE - 1, so the value is always positive and the unsigned
     * conversion prints the same decimal digits as the signed value.
     */
    val batchNo = Random.nextLong(1L, Long.MAX_VALUE).toULong().toString()

    companion object {
        fun logImageDownload(
            adBatch: AdBatchTracker,
            prefetchState: PerformanceTask,
            imageUrl: String,
            sizeBytes: Long,
            lineItemId: String?
        ) {
            // Converts bytes to mebibytes, so 1572864 bytes gives 1.5 and is then printed as
            // "1.50".
            val md = sizeBytes.toDouble() / (1024 * 1024L)
            // DecimalFormat uses the default locale's symbols, so some locales print a comma as
            // the decimal separator.
            val sizeInof2dp = DecimalFormat("0.00").format(md)

            // Base64.DEFAULT wraps the output every 76 characters and adds a trailing newline, so
            // long URLs span several lines of the category text.
            val encodeString =
                Base64.encodeToString(imageUrl.toByteArray(), Base64.DEFAULT)

            val categoryLog: StringBuilder = StringBuilder()
            // A null lineItemId is appended as the text null.
            categoryLog.append(
                "image_size:", sizeInof2dp, " MB \n",
                "batch_no:", adBatch.batchNo, " \n",
                "lineItemId:", lineItemId, " \n\n",
                "image_url:", encodeString
            )
            // The category must be set before sendEvent, because the event carries this text.
            prefetchState.category = categoryLog.toString()
            prefetchState.sendEvent()
        }
    }
}
