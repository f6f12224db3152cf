package app.tv.filter

import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.ListRowPresenter
import filter.FilterModel

class FilterRowPresenter(@JvmField val filterModel: FilterModel) : ListRowPresenter(1) {
    @JvmField
    var filterPresenter: FilterPresenter? = null
    var bound = false

    /**
     * After a detach has run at least once and a genre holds focus, selects the active genre's index plus
     * 2. Index 0 gives 2, and a genre missing from the list gives 1.
     */
    override fun onRowViewAttachedToWindow(vh: RowPresenter.ViewHolder?) {
        super.onRowViewAttachedToWindow(vh)
        if (bound && (filterPresenter?.genreFocused == true)) {
            val idx = filterModel.getGenreFilters(filterModel.config.genres)
                .indexOf(filterModel.activeGenre) + 2
            (vh as ListRowPresenter.ViewHolder).gridView.scrollToPosition(idx)
        }
    }

    override fun onRowViewDetachedFromWindow(vh: RowPresenter.ViewHolder?) {
        // Set before super.onRowViewDetachedFromWindow, so the next attach sees it.
        bound = true
        super.onRowViewDetachedFromWindow(vh)
    }
}
