/*
 * Drives the guide's horizontal timeline. ScrollController moves it by pixel steps from gesture
 * flings. When scrolling stops, ScrollController animates it to the nearest half-hour, and
 * ScrollListener vibrates as new rows come fully into view. Both paths end in the same idle work:
 * the content view's onScrollIdle, then re-enabling row animations. A snap hands that idle work to
 * ScrollAnimationListener, which runs it once the animation reaches its target. AnimatorHolder is
 * the one slot all three share, so a drag or a new idle can cancel a snap that is still running.
 */
package com.symerex.client.connect.core.epg

import android.animation.ValueAnimator
import android.content.Context
import android.os.Vibrator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.util.TimeUtils
import app.ui.util.TouchFlingHandler
import java.util.Calendar

/**
 * AutoScroller - Handles paging, half-hour snapping and scroll vibration for the EPG content view.
 */
class AutoScroller(
    val epgConfig: EpgTimeRange,
    val contentHolder: AutoScrollCallback,
    context: Context,
    epgContentView: EpgContentView,
    val horizontalScrollGestureDetector: TouchFlingHandler,
) {
    /**
     * Null when the service is unavailable; every vibrate call checks for that first.
     */
    val vibrator: Vibrator? = context.getSystemService(
        Context.VIBRATOR_SERVICE,
    ) as Vibrator?

    val snapEnabled: Boolean = epgConfig.snapEnabled

    val vibrationEnabled: Boolean = epgConfig.vibrationEnabled

    val animatorHolder = AnimatorHolder()

    /**
     * True from the start of a drag until the timeline settles. It is cleared on an idle without a
     * snap, or when the snap animation reaches its target.
     */
    var isAutoScrolling = false

    init {
        // Fling paging is wired only when gesture scrolling is on; the scroll listener below is
        // attached in either case.
        if (epgConfig.gestureScrollEnabled) {
            horizontalScrollGestureDetector.stateListener = ScrollController()
        }
        epgContentView.addOnScrollListener(ScrollListener())
    }

    /**
     * Keeps currentPage as the timeline's offset in pixels from startTime, held within
     * 0..maxPageCount, and turns it back into a time to scroll to.
     */
    inner class ScrollController {
        var currentPage = 0

        val maxPageCount: Int

        val timeLimit: Long

        init {
            // maxPageCount is the last offset in pixels. timeLimit is the latest start time at
            // which the window still ends inside the guide's range.
            maxPageCount = epgConfig.toPixels(epgConfig.totalDuration - epgConfig.windowDuration)
            timeLimit = epgConfig.startTime + epgConfig.totalDuration - epgConfig.windowDuration
        }

        /**
         * Returns false without moving when the timeline is already at the edge in the requested
         * direction, which lets the caller stop. Example: a windowDuration of 7200 s over a
         * windowWidth of 1440 px gives 5 s per pixel, so currentPage 300 scrolls to startTime +
         * 1500.
         */
        fun pageBy(page: Int): Boolean {
            if (page > 0 && currentPage == maxPageCount) {
                return false
            } else if (page < 0 && currentPage <= 0) {
                return false
            }
            // Clamping keeps a step past either end on the boundary, and the time is also capped
            // at timeLimit in case rounding lands past it.
            currentPage = Math.min(Math.max(currentPage + page, 0), maxPageCount)
            val scrollTime = Math.min(
                epgConfig.startTime + Math.round((currentPage * epgConfig.windowDuration).toFloat() / epgConfig.windowWidth),
                timeLimit,
            )
            contentHolder.contentView.timeline.scrollToTime(scrollTime)
            return true
        }

        /** Moves the guide by a fling's step ([pageBy], in pixels): false at the edge, which ends the fling. */
        fun scrollBy(dx: Int): Boolean = pageBy(dx)

        fun onScrollStateChanged(scrollState: Int) {
            when (scrollState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    if (snapEnabled) {
                        // A snap that is still running is dropped before a new target is worked
                        // out.
                        animatorHolder.animator?.cancel()
                        animatorHolder.animator = null

                        // currentTime is in seconds, hence the conversion to milliseconds for the
                        // calendar.
                        val scrollPosition = epgConfig.currentTime
                        val calendar = TimeUtils.toCalendar(scrollPosition * 1000L)

                        // Snap to the nearest half-hour mark
                        val minute = calendar[Calendar.MINUTE]
                        // Minutes past the half-hour round up when above 15 and round down at 15
                        // or less. Example: 10:47 is 17 past, so 13 minutes are added to reach
                        // 11:00; 10:44 is 14 past and becomes 10:30.
                        val modvalue = minute % 30
                        when {
                            modvalue > 30 * 0.5 -> {
                                calendar.add(
                                    Calendar.MINUTE,
                                    30 - modvalue,
                                )
                            }

                            else -> {
                                calendar[Calendar.MINUTE] = minute - modvalue
                            }
                        }
                        // Seconds are cleared; any leftover milliseconds are dropped by the
                        // division below.
                        calendar[Calendar.SECOND] = 0

                        var absolutePosition = calendar.timeInMillis / 1000L
                        // The target is clamped to the scrollable range, so near either end the
                        // snap may stop off the half-hour.
                        absolutePosition = Math.max(epgConfig.startTime, absolutePosition)
                        absolutePosition =
                            Math.min(absolutePosition, epgConfig.startTime + epgConfig.totalDuration - epgConfig.windowDuration)
                        // An animation starts only when there is a move. The method then returns
                        // early, because ScrollAnimationListener does the idle work once the
                        // target is reached.
                        if (absolutePosition != scrollPosition) {
                            val animator = ValueAnimator.ofInt(
                                scrollPosition.toInt(),
                                absolutePosition.toInt(),
                            )
                            animator.startDelay = epgConfig.snapDelay
                            animator.duration = epgConfig.snapDuration
                            animator.addUpdateListener(
                                ScrollAnimationListener(this@AutoScroller, absolutePosition, animatorHolder),
                            )
                            animator.start()
                            animatorHolder.animator = animator
                            return
                        }
                    }
                    // Reached when snapping is off or the time already sits on its snap target.
                    isAutoScrolling = false
                    val contentView = contentHolder.contentView
                    contentView.onScrollIdle()
                    // Rows get their animations back only as far as the global animation setting
                    // allows.
                    if (contentView.displaySettings.animateRows) {
                        val animationsEnabled = !AppManager.isAnimationsDisabled()
                        for (i in 0 until contentView.childCount) {
                            val holder = contentView.getChildViewHolder(contentView.getChildAt(i)) as ChannelListAdapter.ChannelViewHolder?
                            if (holder != null) {
                                holder.programsRow.setAnimationsEnabled(animationsEnabled)
                            }
                        }
                    }
                }

                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    val scrollDisplacement =
                        (epgConfig.currentTime - epgConfig.startTime).toInt()
                    // Resyncs the pixel offset with the position where the drag starts, so the
                    // next pageBy steps from there. The snap animation is cancelled so it does not
                    // pull against the finger.
                    currentPage = epgConfig.toPixels(scrollDisplacement)
                    animatorHolder.animator?.cancel()
                    animatorHolder.animator = null

                    isAutoScrolling = true
                }

                else -> {}
            }
        }
    }

    inner class ScrollListener : RecyclerView.OnScrollListener() {
        var scrollState = RecyclerView.SCROLL_STATE_IDLE
        var visibleIdx = 0

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // The idle work runs only on a change into IDLE, not on repeated IDLE reports.
            if (newState != scrollState && newState == RecyclerView.SCROLL_STATE_IDLE) {
                val contentView = contentHolder.contentView
                contentView.onScrollIdle()
                if (contentView.displaySettings.animateRows) {
                    val animationsEnabled = !AppManager.isAnimationsDisabled()
                    for (i in 0 until contentView.childCount) {
                        val holder = contentView.getChildViewHolder(contentView.getChildAt(i)) as ChannelListAdapter.ChannelViewHolder?
                        if (holder != null) {
                            holder.programsRow.setAnimationsEnabled(animationsEnabled)
                        }
                    }
                }
            }
            scrollState = newState
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Vibrates for 15 ms each time the last completely visible row position changes. The
            // cast requires the list to use a LinearLayoutManager.
            if (vibrationEnabled && vibrator != null) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val snapPos = layoutManager.findLastCompletelyVisibleItemPosition()

                if (snapPos != visibleIdx) {
                    visibleIdx = snapPos
                    vibrator.vibrate(15L)
                }
            }
        }
    }

    inner class AnimatorHolder {
        var animator: ValueAnimator? = null
    }
}
