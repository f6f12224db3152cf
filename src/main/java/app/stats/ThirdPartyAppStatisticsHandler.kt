package app.stats

import com.symerex.client.connect.core.log.AppLogger

/**
 * Reports the statistics of third-party app launches in numbered batches; each batch covers the
 * launches between its start and end time.
 */
class ThirdPartyAppStatisticsHandler {

    /** One batch of launch statistics: its number, its time span and the report lines. */
    data class BatchInfo(
        val batchNumber: Int,
        val batchStartTime: Long,
        val batchEndTime: Long,
        val batchStrings: List<String>,
    )

    companion object {
        const val TAG = "ThirdPartyAppStatisticsHandler"

        @JvmStatic
        fun logMessage(message: String) {
            AppLogger.getInstance().debug(TAG, message)
        }
    }
}
