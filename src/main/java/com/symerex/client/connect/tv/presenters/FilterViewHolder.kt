package com.symerex.client.connect.tv.presenters

import android.view.View
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import app.pcd.tv.FilterListener
import com.symerex.client.connect.core.pcd.PCDFilterData

/**
 * The card of one filter option; [filterListener] is told when an option is picked.
 */
class FilterViewHolder(view: View, val filterListener: FilterListener) : Presenter.ViewHolder(view) {

    /** The option's card ([OptionCard]); its tag is the bound option's key. */
    val card: OptionCard = view as OptionCard

    /** Shows [option] with its name, marked while it is selected. */
    fun bind(option: PCDFilterData) {
        card.infoArea.text = option.displayName
        card.tag = option.filterKey
        view.isActivated = option.isSelected
    }

    /**
     * Redraws the card of [option] in [row] after its selected flag changed; a selected option
     * becomes the row's selected position. [filters] are the row's options.
     */
    fun updateSelection(option: PCDFilterData?, row: Row?, filters: List<PCDFilterData>) {
        if (option == null) return
        val adapter = (row as? ListRow)?.adapter as? ArrayObjectAdapter ?: return
        val index = adapter.indexOf(option)
        if (index < 0) return
        if (option.isSelected && row is FilterListRow) {
            row.selectedPosition = filters.indexOf(option)
        }
        adapter.notifyArrayItemRangeChanged(index, 1)
    }
}
