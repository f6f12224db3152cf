package com.symerex.client.connect.tv.presenters

import androidx.leanback.widget.ArrayObjectAdapter
import app.tv.filter.IndexedRowPresenter

/**
 * A row of filter options of a TV home carousel (PCDFilterData items); [selectedPosition] is the
 * option shown as chosen (-1 for none).
 */
open class FilterListRow(adapter: ArrayObjectAdapter) : IndexedRowPresenter(adapter) {

    var selectedPosition: Int
        get() = selectedIndex
        set(value) {
            selectedIndex = value
        }
}

/** A filter row whose options are small logos or posters. */
class ImageFilterListRow(adapter: ArrayObjectAdapter) : FilterListRow(adapter)

/** A filter row whose options are text buttons. */
class ButtonFilterListRow(adapter: ArrayObjectAdapter) : FilterListRow(adapter)
