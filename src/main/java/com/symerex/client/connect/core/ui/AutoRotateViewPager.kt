package com.symerex.client.connect.core.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The pager of the TV featured row. Its adapter repeats the items many times over (see
 * TVViewPagerItemAdapter), so paging has no visible end; [setActualCount] tells it how many real
 * items there are and starts it in the middle of the repeats. While auto-rotation is on it moves
 * to the next page every [ROTATE_INTERVAL_MS]; the rotation pauses while its row is selected and
 * while it is not attached to a window.
 */
class AutoRotateViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private val rotateHandler = Handler(Looper.getMainLooper())
    private var autoRotateEnabled = false
    private var rowSelected = false

    /** The number of real items; the adapter's own count is a multiple of it. */
    var actualCount = 0
        private set

    private val rotateTask = object : Runnable {
        override fun run() {
            val pages = adapter?.count ?: 0
            if (pages > 1) {
                // The last repeat wraps back to the first page without an animation.
                if (currentItem + 1 < pages) {
                    setCurrentItem(currentItem + 1, true)
                } else {
                    setCurrentItem(0, false)
                }
            }
            rotateHandler.postDelayed(this, ROTATE_INTERVAL_MS)
        }
    }

    fun setAutoRotateEnabled(enabled: Boolean) {
        autoRotateEnabled = enabled
        updateRotation()
    }

    /**
     * Sets the number of real items and moves to the first item of the middle repeat, so the user
     * can page both ways. With one item or none the pager stays where it is.
     */
    fun setActualCount(count: Int) {
        actualCount = count
        val pages = adapter?.count ?: 0
        if (count > 1 && pages > count) {
            val middle = pages / 2
            setCurrentItem(middle - middle % count, false)
        }
    }

    /** The row took the selection: the user is on it, so pages stop changing on their own. */
    fun onRowSelected() {
        rowSelected = true
        updateRotation()
    }

    fun onRowDeselected() {
        rowSelected = false
        updateRotation()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateRotation()
    }

    override fun onDetachedFromWindow() {
        rotateHandler.removeCallbacks(rotateTask)
        super.onDetachedFromWindow()
    }

    private fun updateRotation() {
        rotateHandler.removeCallbacks(rotateTask)
        if (autoRotateEnabled && !rowSelected && isAttachedToWindow) {
            rotateHandler.postDelayed(rotateTask, ROTATE_INTERVAL_MS)
        }
    }

    companion object {
        /** Time each featured page stays on screen while rotating. */
        const val ROTATE_INTERVAL_MS = 8000L
    }
}
