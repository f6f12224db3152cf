package com.symerex.client.connect.core.ui

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.view.SimpleDraweeView

/**
 * A Fresco image that, like [AnimatedButton], grows while it has focus (TV remote navigation) and
 * shrinks back when focus leaves, e.g. the OTT provider icons and artwork of the TV details rows.
 */
open class AnimatedSimpleDraweeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SimpleDraweeView(context, attrs, defStyleAttr) {

    init {
        onFocusChangeListener = AnimatedButton.focusAnimator()
    }
}
