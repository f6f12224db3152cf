/*
 * Base for event pipelines that holds loggers, pre-processors, post-validation processors and
 * pending-event loggers, along with a batch size and a flush interval. A companion map registers
 * instances by key, and DefaultInstanceAccess looks up the "default" entry.
 */
package app.reta

import app.guide.AppUtils
import app.log.RetaLogger
import com.symerex.client.reta.exception.RetaException

abstract class EventPipeline(
    val eventLoggers: ArrayList<EventLoggerSync<*>?>,
    val eventPreProcessors: ArrayList<EventPreProcessor?>,
    val eventPostValidationProcessors: ArrayList<EventPostValidationProcessor?>,
    appUtils: AppUtils?,
    val logger: RetaLogger?,
    val pendingEventLogger: ArrayList<PendingEventLogger?>,
    val batchSize: Int,
    val flushIntervalMs: Int
) {

    companion object {
        /**
         * The LinkedHashMap keeps insertion order. The two reads below hold a lock on
         * EventPipeline::class while they access it.
         */
        @JvmField
        val instances: LinkedHashMap<String?, EventPipeline> = LinkedHashMap()
    }

    object DefaultInstanceAccess {
        val defaultInstance: EventPipeline
            get() {
                synchronized(EventPipeline::class) {
                    // RetaException is thrown whenever no "default" key is registered, whatever
                    // other keys are present.
                    return instances["default"]
                        ?: throw RetaException("Multiple instances found, please use getInstance(key) to get the correct instance")
                }
            }
        val hasDefaultInstance: Boolean
            get() {
                synchronized(EventPipeline::class) {
                    return instances.containsKey("default")
                }
            }
    }
}
