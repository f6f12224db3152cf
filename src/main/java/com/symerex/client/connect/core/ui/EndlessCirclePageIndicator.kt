package com.symerex.client.connect.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A row of dots under a pager, one per item, the current one filled. For an endless pager (one
 * whose adapter repeats the items) the page number is taken modulo the item count, so the dots
 * follow the real item.
 */
class EndlessCirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs), ViewPager.OnPageChangeListener {

    private val density = resources.displayMetrics.density
    private val radius = 4 * density
    private val gap = 8 * density
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val idlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(128, 255, 255, 255) }

    private var viewPager: ViewPager? = null
    private var endless = false
    private var count = 0
    private var current = 0

    fun setIsEndlessIndicator(endless: Boolean) {
        this.endless = endless
        viewPager?.let { current = itemOf(it.currentItem) }
        invalidate()
    }

    /** Follows [pager]'s page changes from now on (and stops following the previous pager). */
    fun setViewPager(pager: ViewPager) {
        viewPager?.removeOnPageChangeListener(this)
        viewPager = pager
        pager.addOnPageChangeListener(this)
        current = itemOf(pager.currentItem)
        invalidate()
    }

    fun setCount(count: Int) {
        this.count = count
        viewPager?.let { current = itemOf(it.currentItem) }
        requestLayout()
        invalidate()
    }

    private fun itemOf(page: Int): Int = if (endless && count > 0) page % count else page

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dots = if (count > 0) count * 2 * radius + (count - 1) * gap else 0f
        val width = paddingLeft + paddingRight + Math.ceil(dots.toDouble()).toInt()
        val height = paddingTop + paddingBottom + Math.ceil((2 * radius).toDouble()).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = paddingTop + radius
        for (i in 0 until count) {
            val cx = paddingLeft + radius + i * (2 * radius + gap)
            canvas.drawCircle(cx, cy, radius, if (i == current) selectedPaint else idlePaint)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

    override fun onPageSelected(position: Int) {
        current = itemOf(position)
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) = Unit
}
