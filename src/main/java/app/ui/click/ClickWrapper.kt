package app.ui.click

import android.view.View
import app.tv.details.ContentRowPresenter

/**
 * Wraps a view's click listener ([delegate]) to remember the click first; [kind]
 * [KIND_DETAILS_ROW] records the clicked view of a TV details row in its presenter ([owner]), so
 * focus comes back to that view when the row is bound again (e.g. after playback).
 */
class ClickWrapper(val kind: Int, val owner: Any, val delegate: View.OnClickListener?) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            KIND_DETAILS_ROW -> (owner as ContentRowPresenter<*, *>).lastFocusedId = view.id
            else -> throw IllegalStateException("No click wrapper of kind $kind")
        }
        delegate?.onClick(view)
    }

    companion object {
        const val KIND_DETAILS_ROW = 3
    }
}
