/*
 * A FrameLayout that shows one Fresco SimpleDraweeView filling and centered in it, over a
 * background colour taken from resources. Callers load images through the public imageView, and
 * argument is only stored.
 */
package com.symerex.client.connect.core.media.blackout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.facebook.drawee.view.SimpleDraweeView

class BlackoutOverlayView(
    val argument: String,
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {

    val imageView: SimpleDraweeView = SimpleDraweeView(context)

    init {
        addView(imageView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        setBackgroundColor(resources.getColor(2131099696))
    }

    /**
     * The three-argument constructor sets argument to an empty string.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this("", context, attrs, defStyleAttr)
}
