package app.garvetix

import com.symerex.client.util.TimeUtil
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Statistics of one playback: the stream, its start and buffering times, how much was played and
 * received, and the logs of player events and errors. Times are epoch milliseconds, 0 when unset.
 */
class PlaybackStats {
    @JvmField var url: String? = null
    @JvmField var status: String? = null
    @JvmField var subscriptionType: String? = null
    @JvmField var highestVariant: String? = null
    @JvmField var mediaQualityUrl: String? = null

    @JvmField var startPosition = -1L
    @JvmField var seekPosition = -1L
    @JvmField var totalDuration = 0L
    @JvmField var completed = false

    /** When loading started, 0 until it does. */
    @JvmField var startTime = 0L
    @JvmField var endTime = 0L

    /** When the current rebuffering started, 0 while none is going on. */
    @JvmField var bufferTime = 0L
    @JvmField var bufferingTime = 0L

    /** From the start of loading to the first frame. */
    @JvmField var startupTimeMs = 0L
    @JvmField var consumedDurationMs = 0L
    @JvmField var bitRate = 0L
    @JvmField var bytesReceived = 0L

    @JvmField var eventLog: MutableList<Any?> = CopyOnWriteArrayList()
    @JvmField var errorLog: MutableList<Any?> = CopyOnWriteArrayList()
    @JvmField var attributes: MutableMap<Any?, Any?> = HashMap()
    @JvmField var counters: MutableMap<Any?, Any?> = HashMap()

    /** The length of each rebuffering, in order. */
    @JvmField val bufferingEvents: MutableList<Long> = CopyOnWriteArrayList()

    /** The length of each pause, in order (PauseTimer adds one when a pause ends). */
    @JvmField val pauseDurations: MutableList<Long> = CopyOnWriteArrayList()

    /** The length of each seek, in order (PauseTimer adds one when a seek ends). */
    @JvmField val seekDurations: MutableList<Long> = CopyOnWriteArrayList()

    /**
     * Loading ended: the first end after the start gives the startup time, and an ongoing
     * rebuffering is recorded as a buffering event.
     */
    fun onLoadingFinished() {
        val now = TimeUtil.currentTimeMillis()
        if (startTime != 0L && startupTimeMs == 0L) {
            startupTimeMs = now - startTime
        }
        if (bufferTime != 0L) {
            bufferingEvents.add(now - bufferTime)
            bufferTime = 0L
        }
    }

    fun totalBufferingDuration(): Long = bufferingEvents.sum()

    /** The stream the engine reported last (its media2.MediaStats.streamInfo). */
    @JvmField var streamInfo: String? = null

    /** How many stream reports named each variant. */
    @JvmField val variantCounts: MutableMap<String?, Int> = HashMap()

    /** The bitrate each variant had when it was first reported. */
    @JvmField val variantInitialBitrates: MutableMap<String?, Long> = HashMap()

    /** The timestamp of the last stream report. */
    @JvmField var lastTimestamp = 0L

    /** The highest bitrate reported and the variant that had it first. */
    @JvmField var peakBitrate = 0L
    @JvmField var peakVariantId: String? = null

    /** Time spent playing, handed over when playback ends. */
    @JvmField var totalPlayTime = 0L

    /** The engine's error code of a failed playback, -1 while there is none. */
    @JvmField var errorCode = -1L
}
