/*
 * Shows up to ten badges in a horizontal or vertical LinearLayout, with one fixed child index for
 * each kind of badge. Callers first fill the layout with ten Space placeholders through
 * addPlaceholderViews. The first time a BadgeSlot's getOrInflateView is called, the slot swaps its
 * placeholder for its inflated layout, and it reuses that view afterwards. hide only affects slots
 * that are already inflated, and getAccessibilityInfo reads the descriptions of whichever children
 * are visible.
 */
package com.symerex.client.connect.core.presenters

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space

/**
 * Displays badges in ten indexed slots. Each slot inflates its own layout on first use,
 * replacing the placeholder view at its index.
 */
class BadgeView : LinearLayout {
    var badgeUpdateDisposable: Disposable? = null

    /**
     * Binds a child index to the layout inflated into it, and caches the view so inflation happens
     * only once per slot.
     */
    inner class BadgeSlot(val index: Int, val layoutResId: Int) {
        var inflatedView: View? = null

        /**
         * Needs a child already at index, normally the Space from addPlaceholderViews. Removing
         * that child and adding the inflated view at the same index keeps every other slot at its
         * position. Inflating with attachToRoot false returns the layout's own root, which addView
         * then places.
         */
        fun getOrInflateView(): View {
            return inflatedView ?: run {
                removeViewAt(index)
                val view = LayoutInflater.from(context).inflate(layoutResId, this@BadgeView, false)
                inflatedView = view
                addView(view, index)
                view
            }
        }

        /**
         * Never inflates anything. An untouched slot stays a placeholder, and an inflated slot
         * keeps its view but sets it to GONE and stops any running animation.
         */
        fun hide() {
            inflatedView?.apply {
                visibility = GONE
                (this as? android.widget.ImageView)?.clearAnimation()
            }
        }
    }

    /**
     * Indices 0 to 9 match the ten placeholders, so these numbers fix the child order, not the
     * order in which slots are inflated.
     */
    val watchedBadge = BadgeSlot(0, com.symerex.client.connect.tv.R.layout.badge_drm)
    val recordingText = BadgeSlot(1, com.symerex.client.connect.tv.R.layout.badge_v)
    val liveBadge = BadgeSlot(2, com.symerex.client.connect.tv.R.layout.badge_16)
    val recordingIcon = BadgeSlot(3, com.symerex.client.connect.tv.R.layout.badge_dvr)
    val upcomingBadge = BadgeSlot(4, com.symerex.client.connect.tv.R.layout.badge_18)
    val textBadge = BadgeSlot(5, com.symerex.client.connect.tv.R.layout.badge_t)
    val extraBadge = BadgeSlot(6, com.symerex.client.connect.tv.R.layout.badge_s)
    val auxiliaryBadge = BadgeSlot(7, com.symerex.client.connect.tv.R.layout.badge_hd)
    val onNowBadge = BadgeSlot(8, com.symerex.client.connect.tv.R.layout.badge_d)
    val newBadge = BadgeSlot(9, com.symerex.client.connect.tv.R.layout.badge_new)

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Orientation comes from android:orientation in XML; when that attribute is absent, -1 is
        // used and the layout defaults to HORIZONTAL.
        var orient = attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", -1) ?: -1
        if (orient == -1) {
            orient = HORIZONTAL
        }
        orientation = orient
        // A vertical badge column wraps its height, while a horizontal row gets the fixed
        // badge_height dimension.
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, if (orientation == VERTICAL) LayoutParams.WRAP_CONTENT else resources.getDimensionPixelSize(com.symerex.client.connect.tv.R.dimen.badge_height))
        layoutParams = lp
    }

    /**
     * The empty check makes repeated calls harmless: placeholders are added only once, and never
     * on top of badges that are already inflated.
     */
    fun addPlaceholderViews() {
        if (childCount == 0) {
            for (i in 0 until 10) {
                addView(Space(context))
            }
        }
    }

    /**
     * Each visible child adds its contentDescription plus a space; for example, visible
     * descriptions HD and New give "HD New ". The range runs through childCount itself, where
     * getChildAt returns null and the null check skips it.
     */
    fun getAccessibilityInfo(): String {
        var accessibilityInfo = ""
        for (index in 0..childCount) {
            val view = getChildAt(index)
            if (view != null && view.visibility == View.VISIBLE) {
                accessibilityInfo += "${view.contentDescription} "
            }
        }
        return accessibilityInfo
    }

    /**
     * Overridden only to make the method public; it defers entirely to LinearLayout.
     */
    public override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }
}
