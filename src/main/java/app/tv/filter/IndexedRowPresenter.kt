package app.tv.filter

import androidx.leanback.widget.b_2
import androidx.leanback.widget.y_2

open class IndexedRowPresenter(adapter: b_2) : y_2(null, adapter) {
    /**
     * Starts at -1, before any index is set.
     */
    var selectedIndex = -1
}
