package app.tv.filter

import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.HeaderItem

/**
 * Passes binder and adapter straight to ListRow and adds nothing.
 */
class ModelRowPresenter(binder: HeaderItem, adapter: ObjectAdapter) :
    ListRow(binder, adapter) {
}
