package com.symerex.client.connect.core.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A focusable text (TV settings rows, option values) that grows while it has focus. */
open class AnimatedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        onFocusChangeListener = AnimatedButton.focusAnimator()
    }
}
