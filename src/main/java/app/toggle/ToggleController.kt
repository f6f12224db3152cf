package app.toggle

import android.view.View

/**
 * An on/off control of a screen: [view] shows as selected while the toggle is active and as
 * activated while it has focus ([refresh] applies both). [pending] marks a change not yet
 * confirmed; losing focus deactivates the toggle and drops it (FocusChangeHandler kind 2).
 */
class ToggleController(val view: View) {

    var focused = false

    var pending = false

    private var activeState = false

    val isActive: Boolean
        get() = activeState

    fun setActive(active: Boolean) {
        activeState = active
        refresh()
    }

    /** Redraws the toggle from its state. */
    fun refresh() {
        view.isSelected = isActive
        view.isActivated = focused
    }

    /** Shows the toggle and moves the focus to it (ClickActionListener kind 1). */
    fun show() {
        view.visibility = View.VISIBLE
        view.requestFocus()
        refresh()
    }
}
