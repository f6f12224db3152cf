package com.symerex.client.connect.core.ui

import alert.FocusAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.appcompat.widget.AppCompatButton

/**
 * A button that grows while it has focus (TV remote navigation) and shrinks back when focus
 * leaves.
 */
open class AnimatedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    init {
        onFocusChangeListener = focusAnimator()
    }

    companion object {
        /** Size of a focused view relative to its normal size. */
        const val FOCUSED_SCALE = 1.1f
        const val FOCUS_ANIMATION_MS = 150L

        /** Grows a view to [FOCUSED_SCALE] on focus and back to its size when focus leaves. */
        @JvmStatic
        fun focusAnimator(): FocusAnimator = FocusAnimator(scale(1f, FOCUSED_SCALE), scale(FOCUSED_SCALE, 1f))

        private fun scale(from: Float, to: Float): Animation =
            ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                duration = FOCUS_ANIMATION_MS
                // Keeps the end size, so a focused view stays grown until focus leaves.
                isFillEnabled = true
                fillAfter = true
            }
    }
}
