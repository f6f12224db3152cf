package com.symerex.client.connect.core.util

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import com.symerex.client.util.TimeUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Time texts for screens (times of day, ranges, days) in the device's locale, and the accessibility
 * focus and announcements that go with the views showing them.
 */
object TimeFormatter {

    private const val HOUR_24_FORMAT = "HH:mm"
    private const val DAY_FORMAT = "EEEE"
    private const val LOG_FORMAT = "yyyy-MM-dd HH:mm:ss"

    @JvmStatic
    fun getInstance(): TimeFormatter = this

    @JvmStatic
    fun getLocale(): Locale = Locale.getDefault()

    /** The device locale's short time-of-day pattern, e.g. "h:mm a" or "HH:mm". */
    @JvmStatic
    fun timePattern(): String {
        val format = DateFormat.getTimeInstance(DateFormat.SHORT, getLocale())
        return if (format is SimpleDateFormat) format.toPattern() else "h:mm a"
    }

    @JvmStatic
    fun getCurrentFormat(): String = timePattern()

    @JvmStatic
    fun get24HourFormat(): String = HOUR_24_FORMAT

    /** The weekday of [timeMillis], e.g. "Monday". */
    @JvmStatic
    fun formatDay(timeMillis: Long): String = TimeUtils.format(timeMillis, DAY_FORMAT)

    /** "start - end" in the device's time pattern, e.g. "9:00 PM - 10:30 PM". */
    @JvmStatic
    fun formatTimeRange(startMillis: Long, endMillis: Long): String =
        TimeUtils.format(startMillis, timePattern()) + " - " + TimeUtils.format(endMillis, timePattern())

    @JvmStatic
    fun formatRange(startMillis: Long, endMillis: Long): String = formatTimeRange(startMillis, endMillis)

    @JvmStatic
    fun getStartEndTimeInFormatHMM(startMillis: Long, endMillis: Long): String = formatTimeRange(startMillis, endMillis)

    /** A full date and time for logs, e.g. "2024-01-31 21:05:09". */
    @JvmStatic
    fun formatEpoch(timeMillis: Long): String = SimpleDateFormat(LOG_FORMAT, Locale.US).format(Date(timeMillis))

    @JvmStatic
    fun formatMediaTime(timeMillis: Long): String = formatEpoch(timeMillis)

    /** Speaks the view's text (or its content description) to the screen reader. */
    @JvmStatic
    fun announce(view: View) {
        val text = (view as? TextView)?.text ?: view.contentDescription
        if (!text.isNullOrEmpty()) {
            view.announceForAccessibility(text)
        }
    }

    /** Moves the screen reader's focus onto the view, so that it is read out. */
    @JvmStatic
    fun announceFocus(view: View) {
        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
    }

    @JvmStatic
    fun applyFocus(view: View) = announceFocus(view)

    @JvmStatic
    fun highlight(view: View) = announceFocus(view)

    @JvmStatic
    fun refreshView(view: View) = announceFocus(view)
}
