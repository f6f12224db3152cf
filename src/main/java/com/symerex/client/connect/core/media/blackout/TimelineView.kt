/*
 * A custom View that holds a list of labelled time-range events. setEvents logs the list, stores
 * it and requests a redraw, but onDraw adds nothing to the base View drawing. Both constructors
 * create the line and text paints.
 */
package com.symerex.client.connect.core.media.blackout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.TimeFormatter

class TimelineView : View {

    /**
     * Time range in the unit TimeFormatter.formatTimeRange expects, plus a label; toString adds
     * the formatted range for the log output in setEvents.
     */
    data class Event(
        val startTime: Long,
        val endTime: Long,
        val label: String
    ) {

        override fun toString(): String {
            return "Event(startTime=$startTime, endTime=$endTime, label='$label', formattedTime=${TimeFormatter.formatTimeRange(startTime, endTime)})"
        }

    }

    private var linePaint: Paint? = null
    private var textPaint: TextPaint? = null
    private val	strokeWidth	= 4f

    private var events: List<Event> = arrayListOf()

    constructor(context: Context) : super(context) {
        initPaints()
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        initPaints()
    }

    /**
     * Called from both constructors, so the paints are set once construction finishes.
     */
    private fun initPaints() {
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint?.color = Color.GRAY
        linePaint?.strokeWidth = strokeWidth

        val bluePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        bluePaint.color = Color.BLUE

        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint?.color = Color.WHITE
        textPaint?.textSize = 16f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    /**
     * A null list is logged as 0 events and stored as empty; invalidate schedules a new onDraw.
     */
    fun setEvents(events: List<Event>?) {
        val amount = events?.size ?: 0
        AppLogger.getInstance().debug("TimelineView", "setEvents called with $amount events.")
        val eventsList = events?.joinToString(", ") { it.toString() }
        AppLogger.getInstance().debug("TimelineView", "Events: $eventsList")
        this.events = events ?: arrayListOf()
        invalidate()
    }
}
