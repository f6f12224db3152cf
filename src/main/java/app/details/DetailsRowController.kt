package app.details

import android.view.View
import androidx.leanback.widget.ListRow

/**
 * The rows of a details screen ([DetailsFragment.rowsFragment]) and the title view that may be
 * open over them: while [titleView] is shown, BACK closes it and focus goes back to the row that
 * was selected. DetailsSeriesEpisodeFragment is its only user.
 */
class DetailsRowController(private val fragment: DetailsFragment) {

    /** The view open over the rows as the title view; null while none is. */
    @JvmField
    var titleView: View? = null

    /** The row to give focus back to: the last one [selectRow] was given. */
    private var selectedRow: ListRow? = null

    /** A title view is open and shown. */
    val isTitleView: Boolean
        get() = titleView?.visibility == View.VISIBLE

    /** Brings the open title view back on top of the rows with focus (e.g. when the screen resumes). */
    fun updateTitleView() {
        val view = titleView ?: return
        view.bringToFront()
        view.requestFocus()
    }

    /** Closes the title view. */
    fun hideTitleView() {
        titleView?.visibility = View.GONE
        titleView = null
    }

    /** Gives focus back to the selected row (the first row when none was selected). */
    fun restoreFocus() {
        val rows = fragment.rowsFragment ?: return
        val adapter = fragment.detailsAdapter
        val position = if (selectedRow != null && adapter != null) indexOf(selectedRow!!) else 0
        rows.setSelectedPosition(if (position >= 0) position else 0, false)
        rows.view?.requestFocus()
    }

    /** Selects [row] in the rows (nothing when it is null or not among them) and keeps it for [restoreFocus]. */
    fun selectRow(row: ListRow?) {
        row ?: return
        selectedRow = row
        val position = indexOf(row)
        if (position >= 0) {
            fragment.rowsFragment?.setSelectedPosition(position, true)
        }
    }

    private fun indexOf(row: ListRow): Int {
        val adapter = fragment.detailsAdapter ?: return -1
        for (i in 0 until adapter.size()) {
            if (adapter.get(i) === row) {
                return i
            }
        }
        return -1
    }
}
