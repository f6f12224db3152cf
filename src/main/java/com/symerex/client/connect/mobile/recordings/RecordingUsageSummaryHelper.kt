package com.symerex.client.connect.mobile.recordings

import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.RecordingUsageSummary
import java.text.DecimalFormat
import kotlin.math.max
import kotlin.math.min

/**
 * Turns recording quota values into hour strings by dividing by 60. A missing or non-positive
 * allotment shows "0" for both.
 */
class RecordingUsageSummaryHelper(
    private val recordingManager: RecordingManager,
    val recordingUsageSummary: RecordingUsageSummary
) {
    val usedHours: String
        get() {
            val summary = recordingUsageSummary
            return if (!hasAllottedTime(summary)) {
                "0"
            } else {
                // Used time is clamped to the allotment so usage never reads above the total. For
                // example, used 150 and allotted 120 gives 120, shown as "2".
                val timeUse = min(summary.time_used, summary.time_alloted)
                // At most one decimal place. For example, 90 gives "1.5" and 120 gives "2".
                DecimalFormat("0.#").format(timeUse.toFloat() / 60)
            }
        }

    val allottedHours: String
        get() {
            val summary = recordingUsageSummary
            return if (!hasAllottedTime(summary)) {
                "0"
            } else {
                // Rounds to whole hours, half up. For example, 90 gives 1.5, shown as "2".
                Math.round(summary.time_alloted / 60.0).toString()
            }
        }

    /** The share of the allotment used, in whole percent (0 when nothing is allotted, at most 100). */
    val usage: Int
        get() {
            val summary = recordingUsageSummary
            return if (!hasAllottedTime(summary)) 0
            else (min(summary.time_used, summary.time_alloted) * 100 / summary.time_alloted).toInt()
        }

    /** The used hours, as the phone's storage meter shows them. */
    fun usedText(): String = usedHours

    /** The hours still free, one decimal at most ("0" when nothing is allotted). */
    fun availableText(): String {
        val summary = recordingUsageSummary
        return if (!hasAllottedTime(summary)) "0"
        else DecimalFormat("0.#").format(max(summary.time_available, 0L).toFloat() / 60)
    }

    companion object {
        /** From this share of the allotment used (percent) the meter shows the warning colour. */
        const val WARNING_PERCENT = 90

        @JvmStatic
        fun isWarningLevel(usage: Int): Boolean = usage >= WARNING_PERCENT

        @JvmStatic
        fun hasAllottedTime(summary: RecordingUsageSummary?): Boolean {
            return if (summary == null) false else summary.time_alloted > 0L
        }
    }
}
