package com.symerex.client.connect.core.ui

import android.content.Context
import android.content.res.ColorStateList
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

    /** False while the text must not show the selected state (its row shows it instead). */
    private var notSelectable = false

    /** Whether the text may show the selected state; turning it off clears the state at once. */
    fun setSelectable(selectable: Boolean) {
        notSelectable = !selectable
        if (!selectable) isSelected = false
    }

    override fun setSelected(selected: Boolean) = super.setSelected(selected && !notSelectable)

    /** Text colours (resource ids): [normalRes] at rest, [focusedRes] while focused, [selectedRes] while selected. */
    fun setColorStates(normalRes: Int, focusedRes: Int, selectedRes: Int) {
        val states = arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf(android.R.attr.state_selected), intArrayOf())
        setTextColor(ColorStateList(states, intArrayOf(context.getColor(focusedRes), context.getColor(selectedRes), context.getColor(normalRes))))
    }
}
