/*
 * Paints the time bar from the EpgTimeRange that attachFragment stores, and recomputes every
 * position on each onDraw from that range's visible start, its duration and viewWidth. update only
 * reads the clock, so the current-time line moves only on a later redraw from setTime, refresh,
 * showProgram or inflateHeader. Until attachFragment runs, onDraw draws nothing.
 */
package com.symerex.client.connect.core.epg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.symerex.client.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The guide's time bar: the half-hour marks of the visible window, a line at the current time and
 * the span of the focused program, all placed by the guide's shared [EpgTimeRange].
 */
class EpgTimeBarView : View, EpgTimeBar {
    private lateinit var timeRange: EpgTimeRange
    private var now = TimeUtils.now()
    private var focused: EpgSeriesEntry? = null
    private val format = SimpleDateFormat("h:mm", Locale.getDefault())
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 14f * resources.displayMetrics.scaledDensity }
    private val markPaint = Paint().apply { color = Color.RED; strokeWidth = 2f * resources.displayMetrics.density }
    private val focusPaint = Paint().apply { color = 0x40FFFFFF }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun attachFragment(epgFragment: EpgFragment, epgTimeRange: EpgTimeRange) {
        timeRange = epgTimeRange
    }

    override fun inflateHeader(layoutInflater: LayoutInflater) {
        invalidate()
    }

    override fun setTime(epgTimeMillis: Long) {
        invalidate()
    }

    override fun update() {
        now = TimeUtils.now()
    }

    override fun refresh() {
        invalidate()
    }

    override fun showProgram(focus: EpgSeriesEntry?) {
        focused = focus
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!::timeRange.isInitialized) return
        val start = timeRange.currentTime
        val end = start + timeRange.visibleDuration
        // Shifts every x by the bar's extra width over viewWidth, so the window's start sits that
        // many pixels from the left edge.
        val offset = width - timeRange.viewWidth
        focused?.let {
            // The program's span is clipped to the window. An airing from 30 minutes before start
            // to 30 minutes after it gets a band from the window's left edge to the 30-minute x.
            val left = offset + timeRange.toPixels(Math.max(it.data.startTime, start) - start)
            val right = offset + timeRange.toPixels(Math.min(it.data.endTime, end) - start)
            if (right > left) canvas.drawRect(left.toFloat(), 0f, right.toFloat(), height.toFloat(), focusPaint)
        }
        // Rounds down to a slot boundary. A start 600 seconds past a boundary steps back 600
        // seconds, that mark is skipped by the check below, and the labels begin at the next slot.
        var mark = start - start % EpgTimeRange.SLOT_SECONDS
        while (mark < end) {
            if (mark >= start) {
                val x = offset + timeRange.toPixels(mark - start).toFloat()
                canvas.drawText(format.format(Date(mark * 1000L)), x, height / 2f + textPaint.textSize / 3, textPaint)
            }
            mark += EpgTimeRange.SLOT_SECONDS
        }
        // until excludes end, so a time exactly at the window's end draws no line.
        if (now in start until end) {
            val x = offset + timeRange.toPixels(now - start).toFloat()
            canvas.drawLine(x, 0f, x, height.toFloat(), markPaint)
        }
    }
}
