/*
 * Value type for a start and end time, equal and hashed by both fields, with a readable toString.
 */
package app.blackout

import com.symerex.client.connect.core.util.TimeFormatter

class TimeRange(val startTime: Long, val endTime: Long) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeRange) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        return true
    }

    override fun hashCode(): Int {
        var result = startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        return result
    }


    override fun toString(): String {
        val isValid = startTime > 0 && endTime > 0
        // Both times are scaled by 1000 before formatting; if either is not positive, the
        // formatted part is empty.
        val startStr = if (isValid) TimeFormatter.getStartEndTimeInFormatHMM(startTime * 1000, endTime * 1000) else ""
        return "TimeRange(start=$startTime, end=$endTime, [$startStr) )"
    }

}
