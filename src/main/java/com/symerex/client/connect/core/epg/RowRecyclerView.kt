/*
 * Shows one channel's programs as a horizontal row and scrolls it by time, turning seconds into
 * pixels through layoutConfig. Touch drags never scroll the row. While accessibility is active,
 * except on Fire TV, scrolls started by accessibility actions are dropped.
 */
package com.symerex.client.connect.core.epg

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.DeviceType
import kotlin.math.max

/**
 * A recycler view that ignores touch move scrolling and, while accessibility is active, accessibility scroll actions
 */
class RowRecyclerView : RecyclerView {
  /**
   * This must be assigned before scrollToCurrentProgram or scrollToTime is called.
   */
  lateinit var layoutConfig: EpgTimeRange

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    // Change animations are off by default, and setAnimationsEnabled switches them on.
    itemAnimator = null
  }

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
    context,
    attrs,
    defStyle
  ) {
    itemAnimator = null
  }

  fun setRowsHighlighted(shouldHighlight: Boolean) {
    for (index in 0 until childCount) {
      val child = getChildAt(index)
      val holder =
        getChildViewHolder(child) as ChannelRow.ProgramViewHolder? ?: continue

      holder.applyProgressOffset(shouldHighlight)
    }
  }

  fun scrollToCurrentProgram() {
    val adapter = getAdapter() as ChannelRow
    val currentTime =
      layoutConfig.currentTimeSec
    val currentIndex = adapter.programs.indexOfFirst { programBlock ->
      val program = programBlock.data
      currentTime in program.startTime until program.endTime
    }

    // When no program covers the current time, the start is 0, and the max below replaces it with
    // the guide start.
    val programStart = if (currentIndex < 0
      || currentIndex >= adapter.programs.size
    ) 0L else adapter.programs[currentIndex].data.startTime

    // Do not scroll before the start of the EPG
    val currentOffset = max(programStart, layoutConfig.startTimeSec) - currentTime
    (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(currentIndex,
      layoutConfig.timeToPixels(currentOffset))
  }

  fun scrollToTime(newTimeMs: Long) {
    if (childCount == 0) {
      return
    }

    val firstItem = getChildAt(0)
    val holder = getChildViewHolder(firstItem) as ChannelRow.ProgramViewHolder
    val currentStart = max(holder.program.data.startTime, layoutConfig.startTimeSec)
    // This estimates how much time lies before the first child's left edge. For example, with left
    // -100, durationSec 7200 and widthPx 1440 the result is -500, so the left edge is 500 past
    // currentStart.
    val positionStartMs = Math.round((firstItem.left * layoutConfig.durationSec).toFloat() /
        layoutConfig.widthPx)
    val currentTime = currentStart - positionStartMs
    val timeOffset = (newTimeMs - currentTime).toInt()
    val offset = layoutConfig.timeToPixels(timeOffset.toLong())
    // A zero pixel offset skips the scroll call.
    if (offset != 0) {
      scrollBy(offset, 0)
    }

    if (layoutConfig.clearHighlightOnScroll) {
      setRowsHighlighted(false)
    }
  }

  override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
    // Touches always go to the child views and are never taken by the row.
    return false
  }

  override fun onTouchEvent(e: MotionEvent?): Boolean {
    if (e != null && e.action == MotionEvent.ACTION_MOVE) {
      // Move events are consumed without scrolling, and all other events get the default handling.
      return true
    }
    return super.onTouchEvent(e)
  }

  override fun scrollBy(p0: Int, p1: Int) {
    if (AppManager.dependencyProvider.accessibilityStatus
        .isActive && AppManager.getDeviceType() !== DeviceType.FIRE_TV) {
      // The call stack is searched for an accessibility action method to tell accessibility
      // scrolls apart from ordinary ones.
      val stack = Thread.currentThread().stackTrace

      for (element in stack) {
        if (element.methodName == "performAccessibilityActionInternal") {
          // a11y action scroll is not supported
          return
        }
      }
    }

    super.scrollBy(p0, p1)
  }

  /** Lets the row animate its program changes, or redraw them at once. */
  fun setAnimationsEnabled(enabled: Boolean) {
    itemAnimator = if (enabled) androidx.recyclerview.widget.DefaultItemAnimator() else null
  }
}
