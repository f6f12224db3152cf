/*
 * A ListRow with no header and a mutable selectedIndex that starts at -1.
 */
package app.tv.filter

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow

open class IndexedRowPresenter(adapter: ArrayObjectAdapter) : ListRow(null, adapter) {
    var selectedIndex = -1
}
