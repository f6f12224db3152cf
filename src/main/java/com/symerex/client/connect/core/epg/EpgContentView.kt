/*
 * Shows an electronic program guide as a vertical RecyclerView of channel rows and keeps track of
 * which channel, and which point in time, should hold focus. attachFragment must run before the
 * other methods because it sets the lateinit controller, time range, renderer and touch tracker;
 * inflateHeader installs the layout manager and the adapter. setInitialFocusedChannel or
 * onRestoreInstanceState set focusedChannelId and needsFocusRestore. After that,
 * scrollToFocusedChannel moves the list, and the layout manager's onLayoutCompleted runs
 * restoreFocus, which finds the program airing at the chosen time and publishes it to EpgFragment
 * through setFocusedProgram. Touch handling takes over gestures that are mostly horizontal and
 * turns them into paging or flings, while vertical movement is left to RecyclerView.
 */
package com.symerex.client.connect.core.epg

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.InlineRestoreCallback
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.data.liteEpg.LiteProgramData
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.ui.util.TouchFlingHandler
import tv.inline.CymeVanHost
import tv.inline.CymeVanPresenter
import tv.inline.CymeVanView
import app.performance.PerformanceTask
import java.util.Calendar
import java.util.Objects

class EpgContentView : RecyclerView, EpgContentPort, CymeVanHost {

    companion object {
        const val DEFAULT_FLAG = 0

        @JvmStatic
        fun log(message: String) {
            AppLogger.getInstance().debug("EpgContentView", message)
        }
    }

    /**
     * These lateinit fields are set in attachFragment and inflateHeader; reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var epgController: EpgFragment
    lateinit var epgTimeRange: EpgTimeRange
    lateinit var channelAdapter: ChannelAdapter
    /**
     * Time used to choose which program to focus when focus is not forced. It starts at the range
     * start in attachFragment, is saved and restored with the view state, and onLayoutCompleted
     * pulls it back into the time range.
     */
    var focusTimeAnchor: Long = 0
    @JvmField
    var focusedChannelId: String? = null
    /**
     * Set from saved state. When true, the next successful restore reloads program details through
     * InlineRestoreCallback instead of showing the inline view directly, and the flag is then
     * cleared.
     */
    var restoreInlineState: Boolean = false
    var lastTimestamp: Long = 0
    val smoothScrollEnabled = AppManager.isFireTV()
    lateinit var inlineRenderer: CymeVanPresenter
    @JvmField
    var rowHeight: Int = 0
    /**
     * On FireTV, scrollToFocusedChannel places the target row this many rows below the top, that
     * is rowHeight * 3 pixels.
     */
    val scrollSpan = 3
    /**
     * One-shot flag that onLayoutCompleted reads and clears before it calls restoreFocus.
     */
    var needsFocusRestore: Boolean = false
    /**
     * Alias of focusPending. When true, restore uses the current time rather than focusTimeAnchor
     * and ignores whether the listener reports focusable content.
     */
    var forceFocus: Boolean
        get() = focusPending
        set(value) { focusPending = value }
    var currentMinute: Int = 0
    var pendingFocusView: View? = null
    /**
     * When set, focus restore targets the channel header instead of a program, and
     * setInitialFocusedChannel also marks headerFocused.
     */
    var headerFocusable: Boolean = false
    var headerFocused: Boolean = false
    @JvmField
    var lastFocusedPosition: Int = -1
    var touchTracker: TouchFlingHandler? = null
    var autoScroller: AutoScroller? = null
    /**
     * Performance task that is started when inline state is restored, handed to showCymeVan, and
     * finished in dismiss.
     */
    val inlineRenderRequest: PerformanceTask = PerformanceTask(-1L, -1L, "epg_inline_render")

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun reportVisibleRange() {
        epgController.onLoadedPrograms(buildVisibleRange())
    }

    /**
     * The index is a position among attached children, not an adapter position; an empty id is
     * returned when the index is at or past childCount or the child has no holder.
     */
    fun getChannelIdAt(index: Int): String {
        if (index < childCount) {
            val viewHolder = getChildViewHolder(getChildAt(index)) as BaseChannelAdapter.ChannelRowViewHolder?
            if (viewHolder != null) {
                return viewHolder.row.channelId
            }
        }
        return ""
    }

    /**
     * Collects ids only from rows currently attached as children, ordered by child index, and
     * pairs them with the whole time range rather than a visible slice of it.
     */
    fun buildVisibleRange(): ViewportInfo {
        val channelIds = ArrayList<String>()
        for (i in 0 until childCount) {
            val viewHolder = getChildViewHolder(getChildAt(i)) as BaseChannelAdapter.ChannelRowViewHolder?
            if (viewHolder != null) {
                channelIds.add(viewHolder.row.channelId)
            }
        }
        val timeRange: EpgTimeRange = epgTimeRange
        return ViewportInfo(channelIds, timeRange.start, timeRange.duration)
    }

    fun setFocusedProgram(program: EpgSeriesEntry, channelId: String) {
        var focusedProgram = program
        // A lite program is rebuilt as a full EpgSeriesEntry carrying the channel id before it is
        // published as focused.
        if (focusedProgram.isLite) {
            val liteData: LiteProgramData = focusedProgram.data
            // The start time and name come from the lite data, while the end time comes from the
            // entry itself.
            focusedProgram = EpgSeriesEntry(liteData.startTime, liteData.name, focusedProgram.endTime, channelId)
        }

        val controller = epgController
        // The program is stored on the controller first, so the listener and the notifier called
        // next see it as the current focus.
        controller.focusedProgram = focusedProgram
        controller.listener?.onProgramFocused(focusedProgram)
        controller.programFocusNotifier.notifyFocused(focusedProgram)
    }

    /**
     * Tries each attached row in child order and stops at the first row that accepts focus.
     */
    fun restoreFocus() {
        log("restoreFocus()")
        for (i in 0 until childCount) {
            val viewHolder = getChildViewHolder(getChildAt(i)) as BaseChannelAdapter.ChannelRowViewHolder?
            if (viewHolder != null && restoreFocusOnChannelRow(viewHolder.rowView)) {
                break
            }
        }
    }

    /**
     * Returns true only when focus was placed, either on the header or on a program. The checks
     * run in order: the row has a holder, the channel id matches, focus is forced or allowed,
     * header handling, then a search for the program that airs at the chosen time.
     */
    fun restoreFocusOnChannelRow(row: RowRecyclerView): Boolean {
        log("restoreFocusOnProgramForChannelRow() forceFocus =" + forceFocus + " focusedChannelId: " + focusedChannelId)
        val rowHolder = findContainingViewHolder(row) as BaseChannelAdapter.ChannelRowViewHolder?
        if (rowHolder == null) {
            log("Epg Row VH is null for last focused channel")
            return false
        }

        log("Row VH: " + rowHolder.row.channelNumber + " - " + rowHolder.row.title + " id: " + rowHolder.row.channelId + " - " + rowHolder.row.title)
        if (!rowHolder.row.channelId.equals(focusedChannelId)) {
            log("Row Channel ID doesn't match the channel we want to focus on.")
            return false
        }

        // The comparison with false means a null listener, or a listener that returns null, does
        // not block the restore.
        if (!forceFocus && epgController.listener?.hasFocusableContent() == false) {
            log("Not forcing focus and focus is not inside epg. Skip restoring focus on program")
            return false
        }

        // A header that is focusable or was focused takes priority over any program in the row.
        if (headerFocusable || headerFocused) {
            log("Channel header is/was focused, restore focus there.")
            rowHolder.headerView.requestFocus()
            forceFocus = false
            headerFocused = false
            return true
        }

        log("Attempt to restore focus on program for channel.")
        for (i in 0 until row.childCount) {
            val programHolder = row.getChildViewHolder(row.getChildAt(i)) as ChannelRow.ProgramViewHolder? ?: continue
            // Unforced restores use the later of the anchor and now, so a past anchor never
            // selects a program that has ended. For example, an anchor of 10:00 at 10:30 gives
            // 10:30, and an anchor of 12:00 gives 12:00.
            val timestamp = if (forceFocus) {
                TimeUtils.now()
            } else {
                focusTimeAnchor.coerceAtLeast(TimeUtils.now())
            }

            val liteData = programHolder.program.data
            // The interval is half-open: a program ending exactly at the timestamp is skipped, so
            // the program starting at that moment is chosen.
            if (liteData.startTime <= timestamp && timestamp < liteData.endTime) {
                // focusedChannelId is non-null here because the row's channel id equaled it above.
                setFocusedProgram(programHolder.program, focusedChannelId!!)

                val infoView = rowHolder.infoView
                val programView = programHolder.itemView
                if (restoreInlineState) {
                    log("Restore inline state.")
                    inlineRenderRequest.markStart()
                    val renderer = inlineRenderer
                    val program = programHolder.program
                    val channelId = focusedChannelId
                    // Any earlier details load still in flight is disposed, so only the latest
                    // callback can update the inline view.
                    val pendingRequest = renderer.pendingRequest
                    if (pendingRequest != null) {
                        pendingRequest.dispose()
                        renderer.pendingRequest = null
                    }
                    // Program details are fetched on the io scheduler, and the result is delivered
                    // to InlineRestoreCallback on the Android main thread.
                    EpgUtils.loadProgramDetails(program)
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .subscribe(InlineRestoreCallback(renderer, infoView, programView, channelId, program))
                    restoreInlineState = false
                } else {
                    inlineRenderer.showCymeVan(programView, programHolder.program, focusedChannelId!!, inlineRenderRequest)
                    // The program view asks for focus only while the row's info view is hidden.
                    if (!infoView.isVisible()) {
                        log("Requesting focus on program view" + programHolder.program.data.name)
                        programView.requestFocus()
                    }
                }

                // The flags are cleared so that the next restore is neither forced nor sent to the
                // header.
                forceFocus = false
                headerFocused = false
                return true
            }
        }

        return false
    }

    /**
     * Searches the adapter's channel list for the first matching id. It returns true once a scroll
     * has been started, not after the scroll has finished.
     */
    fun scrollToFocusedChannel(): Boolean {
        val channelId = focusedChannelId
        log("lazyScrollToChannelId: $channelId")
        if (StringUtils.isEmpty(channelId)) {
            return false
        }

        val scrollAdapter = channelAdapter
        val channels = scrollAdapter.channel
        var adapterPosition = -1
        for (index in channels.indices) {
            if (channelId == channels[index].channelId) {
                adapterPosition = index
                break
            }
        }

        if (adapterPosition == -1) {
            return false
        }

        // A looping adapter starts at the first channel near the middle of its virtual range
        val targetPosition =
            adapterPosition + if (scrollAdapter.itemCount == Int.MAX_VALUE) {
                val channelCount = channels.size
                (Int.MAX_VALUE / 2) - (Int.MAX_VALUE / 2) % channelCount
            } else {
                0
            }

        if (targetPosition != -1) {
            // FireTV jumps straight to the row with an offset of scrollSpan rows; other devices
            // scroll smoothly.
            if (AppManager.isFireTV()) {
                (getLayoutManager() as LinearLayoutManager).scrollToPositionWithOffset(
                    targetPosition,
                    rowHeight * scrollSpan
                )
            } else {
                smoothScrollToPosition(targetPosition)
            }
        }

        return true
    }

    /**
     * Works out the next channel position and scrolls so that it stays at least minMargin rows
     * inside the attached rows. For example, with children at positions 10 to 17, the margin is 2
     * and the thresholds are 12 and 15; moving down from 15 to 16 scrolls down by one rowHeight.
     */
    fun moveSelection(focusChannelIndex: Int, direction: Int) {
        var position = focusChannelIndex
        if (direction == View.FOCUS_DOWN) {
            position = Math.min(channelAdapter.itemCount, position + 1)
        } else if (direction == View.FOCUS_UP) {
            position = Math.max(0, position - 1)
        }

        val firstVisible = getChildAt(0)
        val firstViewHolderPosition = getChildLayoutPosition(firstVisible)
        val lastViewHolderPosition = getChildLayoutPosition(getChildAt(childCount - 1))
        // With fewer than four attached rows, the margin shrinks to one row.
        val minMargin = if (getChildCount() >= 4) 2 else 1
        val minThreshold = firstViewHolderPosition + minMargin
        val maxThreshold = lastViewHolderPosition - minMargin
        if (position > maxThreshold) {
            scrollBy(0, (position - maxThreshold) * rowHeight)
            reportVisibleRange()
        } else if (position < minThreshold) {
            // A partly hidden top row is first scrolled fully into view, then the list moves up
            // one more row.
            if (firstVisible.top < 0) {
                scrollBy(0, firstVisible.top)
            }
            scrollBy(0, -1 * rowHeight)
            reportVisibleRange()
        }
    }

    /**
     * A null or empty id leaves all state unchanged. The parameter shadows the property, which is
     * why the property is written through this.
     */
    fun setInitialFocusedChannel(channelId: String?, forceFocus: Boolean) {
        log("setInitialFocusedChannel: $channelId, forceFocus: $forceFocus")
        if (StringUtils.isNotEmpty(channelId)) {
            this.forceFocus = forceFocus
            focusedChannelId = channelId
            needsFocusRestore = true
            if (headerFocusable) {
                headerFocused = true
            }
            scrollToFocusedChannel()
        }
    }

    override fun dismiss() {
        // Ends the performance task opened when the inline view was shown.
        inlineRenderRequest.finish()
    }

    override fun attachView(view: CymeVanView) {
        // Posting defers the work until after the current UI-thread message has run.
        post(InlineReadyRunnable(this))
    }

    override fun attachFragment(fragment: EpgFragment, timeRange: EpgTimeRange) {
        epgController = fragment
        epgTimeRange = timeRange
        // The row height is read before inlineRenderer exists and before any scroll code uses it.
        rowHeight = getResources().getDimensionPixelSize(2131165506)
        inlineRenderer = CymeVanPresenter(epgController.recordingManagerRef, this)
        // cymeVan and inlineRenderer refer to the same presenter object.
        cymeVan = inlineRenderer
        focusTimeAnchor = epgTimeRange.start
        setOverScrollMode(View.OVER_SCROLL_NEVER)
        // The touch tracker is created before AutoScroller, which receives it through a non-null
        // assertion.
        touchTracker = TouchFlingHandler(getContext(), this)

        val scrollHelper = AutoScrollCallback(this)
        autoScroller = AutoScroller(timeRange, scrollHelper, getContext(), this, touchTracker!!)
    }

    override fun setTime(time: Long) {
        // Only rows currently attached as children are moved to the new time.
        for (i in 0 until childCount) {
            val viewHolder = getChildViewHolder(getChildAt(i)) as BaseChannelAdapter.ChannelRowViewHolder?
            if (viewHolder != null) {
                viewHolder.rowView.scrollToTime(time)
            }
        }
    }

    override fun refresh() {
        // The same minute is stored in both currentMinute and lastUpdateMinute.
        currentMinute = Calendar.getInstance().get(Calendar.MINUTE)
        lastUpdateMinute = currentMinute
        for (i in 0 until childCount) {
            val channelId = getChannelIdAt(i)
            val channelRow = channelAdapter.programs[channelId]
            // Rebinds every program of each attached channel's row adapter, from index 0 up to its
            // size.
            channelRow?.refreshRange(0, channelRow.programs.size)
        }
    }

    override fun inflateHeader(inflater: LayoutInflater) {
        inflater.context
        // The layout manager is installed before the adapter is set in this method.
        layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                // This runs after every layout pass, but does work only once per request. The flag
                // is cleared first, so layouts triggered by requestFocus during the restore do not
                // start another restore.
                if (needsFocusRestore && childCount != 0 && StringUtils.isNotEmpty(focusedChannelId)) {
                    log("onLayoutCompleted: Performing full focus restore")
                    needsFocusRestore = false
                    val rangeStart = epgTimeRange.start
                    // For example, with a range starting at 10:00 that lasts 3 hours, an anchor of
                    // 14:00 falls outside 10:00 to 13:00 and is reset to 10:00.
                    if (focusTimeAnchor < rangeStart || focusTimeAnchor > epgTimeRange.duration + rangeStart) {
                        focusTimeAnchor = rangeStart
                    }

                    restoreFocus()
                    reportVisibleRange()
                }
            }
        }

        channelAdapter = ChannelAdapter(this)
        // The cache holds the same map object as channelAdapter.programs.
        adapterCache = AdapterCache(channelAdapter.programs)
        setAdapter(channelAdapter)
    }

    override fun detachView(view: CymeVanView) {
        post(InlineStoppedRunnable(this, view))
    }

    override fun onDetachedFromWindow() {
        // The row animator is held in a shared holder; it is cancelled and cleared so that no
        // update listener keeps running after the view is detached.
        ChannelRow.RowAnimation.animator?.apply {
            cancel()
            removeAllUpdateListeners()
            ChannelRow.RowAnimation.animator = null
        }

        autoScroller?.apply {
            animatorHolder.animator?.cancel()
            animatorHolder.animator = null
            // The horizontal gesture state is reset to idle, so a reattached view does not start
            // with a stale drag.
            horizontalScrollGestureDetector.setScrollState(RecyclerView.SCROLL_STATE_IDLE)
        }

        super.onDetachedFromWindow()
    }

    /**
     * Tracks the pointer so that a sideways drag can be taken from the child rows; returning true
     * sends the remaining events of the gesture to onTouchEvent.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        val tracker = touchTracker!!
        Objects.toString(event)
        if (event != null) {
            // The velocity tracker is obtained lazily and kept on the tracker for later events.
            val velocityTracker = tracker.velocityTracker ?: VelocityTracker.obtain()
            tracker.velocityTracker = velocityTracker
            velocityTracker?.addMovement(event)
            val actionMasked = event.actionMasked
            val actionIndex = event.actionIndex
            if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                tracker.setScrollState(RecyclerView.SCROLL_STATE_IDLE)
                tracker.activePointerId = event.getPointerId(actionIndex)
                // Adding 0.5f before truncating rounds non-negative coordinates to the nearest
                // pixel.
                tracker.downX = (event.getX(actionIndex) + 0.5f).toInt()
                tracker.downY = (event.getY(actionIndex) + 0.5f).toInt()
                tracker.lastX = tracker.downX
            } else {
                if (actionMasked == MotionEvent.ACTION_UP) {
                    tracker.velocityTracker?.clear()
                    tracker.setScrollState(RecyclerView.SCROLL_STATE_IDLE)
                } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                    val pointerIndex = event.findPointerIndex(tracker.activePointerId)
                    if (pointerIndex < 0) {
                        // If the tracked pointer is no longer in the event, the decision falls
                        // back to RecyclerView.
                        return super.onInterceptTouchEvent(event)
                    }
                    val x = (event.getX(pointerIndex) + 0.5f).toInt()
                    val y = (event.getY(pointerIndex) + 0.5f).toInt()
                    if (tracker.scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                        val deltaX = x - tracker.downX
                        // Start a horizontal drag once the move is mostly sideways and past the touch slop
                        val mostlyHorizontal = Math.abs(deltaX.toFloat() / (y - tracker.downY)) >= 1.5f
                        if (Math.abs(deltaX) > tracker.touchSlop && mostlyHorizontal) {
                            tracker.lastX = x
                            tracker.setScrollState(RecyclerView.SCROLL_STATE_DRAGGING)
                        }
                    }
                }
                if (tracker.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // A Bundle written by onSaveInstanceState is unpacked here; any other Parcelable goes to
        // RecyclerView unchanged.
        val restoredState: Parcelable?
        if (state is Bundle) {
            focusTimeAnchor = state.getLong("focus_time_anchor")
            focusedChannelId = state.getString("focused_channel_id")
            restoreInlineState = state.getBoolean("key_inline_state")
            // Restored state forces a focus restore on the next completed layout.
            needsFocusRestore = true
            restoredState = state.getParcelable("recycler_view_state")
        } else {
            restoredState = state
        }

        super.onRestoreInstanceState(restoredState)
    }

    override fun onSaveInstanceState(): Parcelable {
        val savedState = super.onSaveInstanceState()
        val savedStateBundle = Bundle()
        savedStateBundle.putParcelable("recycler_view_state", savedState)
        savedStateBundle.putString("focused_channel_id", focusedChannelId)
        savedStateBundle.putLong("focus_time_anchor", focusTimeAnchor)
        // Whether the inline view is showing is recorded before it is hidden on the next line; the
        // reverse order would always save false.
        savedStateBundle.putBoolean("key_inline_state", inlineRenderer.isShowing())
        inlineRenderer.hide(true)
        return savedStateBundle
    }

    /**
     * Performs drags and flings itself; whenever the tracker is not idle, it stops RecyclerView's
     * own scrolling and consumes the event.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val tracker = touchTracker!!
        if (event != null) {
            if (tracker.velocityTracker == null) {
                tracker.velocityTracker = VelocityTracker.obtain()
            }
            // A copy is fed to the velocity tracker and recycled on every exit path.
            val trackedEvent = MotionEvent.obtain(event)
            val actionMasked = event.actionMasked
            val actionIndex = event.actionIndex
            if (actionMasked == MotionEvent.ACTION_UP) {
                tracker.velocityTracker?.addMovement(trackedEvent)
                val maxVelocity = tracker.maxFlingVelocity
                // Velocity is measured in pixels per second, using 1000 ms units, and capped at
                // maxFlingVelocity. It is negated so that a leftward finger movement gives a
                // positive fling value.
                tracker.velocityTracker?.computeCurrentVelocity(1000, maxVelocity.toFloat())
                val velocity = -(tracker.velocityTracker?.getXVelocity(tracker.activePointerId) ?: 0.0f)
                if (tracker.scrollState == RecyclerView.SCROLL_STATE_DRAGGING && !(Math.abs(velocity) < tracker.minFlingVelocity)) {
                    val limit = maxVelocity.toFloat()
                    // Clamps the fling to plus or minus the maximum; the check above requires at
                    // least minFlingVelocity.
                    val flingVelocity = Math.max(-limit, Math.min(velocity, limit)).toInt()
                    val flinger = tracker.flingRunnable
                    // Resetting lastFlingX lets the fling runnable measure its steps from 0,
                    // matching the scroller's start point on the next line.
                    flinger.lastFlingX = 0
                    flinger.scroller.fling(
                        0, 0, flingVelocity, 0,
                        Int.MIN_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MAX_VALUE
                    )
                    val flingView = tracker.view
                    // The pending callback is removed before reposting, so only one fling runnable
                    // is scheduled.
                    flingView.removeCallbacks(flinger.callback)
                    flingView.postOnAnimation(flinger.callback)
                    tracker.setScrollState(RecyclerView.SCROLL_STATE_SETTLING)
                } else {
                    tracker.setScrollState(RecyclerView.SCROLL_STATE_IDLE)
                }
            } else {
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    val pointerIndex = event.findPointerIndex(tracker.activePointerId)
                    if (pointerIndex < 0) {
                        trackedEvent.recycle()
                        return super.onTouchEvent(event)
                    }
                    val x = (event.getX(pointerIndex) + 0.5f).toInt()
                    val y = (event.getY(pointerIndex) + 0.5f).toInt()
                    // The delta uses lastX from before this event. On the move that starts a drag,
                    // lastX still equals downX, so the first page step covers the whole distance
                    // since the touch went down; for example, downX 200 and x 180 give pageBy(20).
                    val scrollDelta = tracker.lastX - x
                    if (tracker.scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                        val deltaX = x - tracker.downX
                        val mostlyHorizontal = Math.abs(deltaX.toFloat() / (y - tracker.downY)) >= 1.5f
                        if (Math.abs(deltaX) > tracker.touchSlop && mostlyHorizontal) {
                            tracker.lastX = x
                            tracker.setScrollState(RecyclerView.SCROLL_STATE_DRAGGING)
                        }
                    }
                    tracker.lastX = x
                    if (tracker.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        tracker.stateListener?.pageBy(scrollDelta)
                    }
                } else if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                    tracker.setScrollState(RecyclerView.SCROLL_STATE_IDLE)
                    tracker.activePointerId = event.getPointerId(actionIndex)
                    tracker.downX = (event.getX(actionIndex) + 0.5f).toInt()
                    tracker.downY = (event.getY(actionIndex) + 0.5f).toInt()
                    tracker.lastX = tracker.downX
                }
                tracker.velocityTracker?.addMovement(trackedEvent)
            }
            trackedEvent.recycle()
            // A state of 0 is SCROLL_STATE_IDLE; any other state means the tracker owns the
            // gesture.
            if (tracker.scrollState != 0) {
                stopScroll()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /** What the guide's scrolling moves along the time axis. */
    val timeline: EpgFragment
        get() = epgController

    val displaySettings = DisplaySettings()

    /** Whether rows animate their program changes once scrolling comes to rest. */
    class DisplaySettings {
        var animateRows = true
    }

    /** The inline info presenter (= inlineRenderer), a field for EpgFragment's reads. */
    lateinit var cymeVan: CymeVanPresenter

    /** The minute of the last refresh (= currentMinute), a field for EpgFragment's refresh tick. */
    @JvmField
    var lastUpdateMinute: Int = 0

    /** The next focus restore is forced (= forceFocus), a field EpgFragment sets. */
    @JvmField
    var focusPending: Boolean = false

    /** Scrolling came to rest: the rows now visible get their programs. */
    fun onScrollIdle() {
        reportVisibleRange()
    }

    /**
     * Each horizontal page step reports the attached rows again.
     */
    fun onPageScrolled() {
        reportVisibleRange()
    }

    /**
     * Delegates to restoreFocus with no added behaviour.
     */
    fun restoreFocus2() {
        restoreFocus()
    }

    /** The program adapters of every listed channel, shown or not (the diff task updates them). */
    lateinit var adapterCache: AdapterCache

    /**
     * Wraps the map it receives; inflateHeader passes the adapter's own programs map.
     */
    class AdapterCache(@JvmField val adapters: Map<String, ChannelRow>)
}
