package app.tv.filter

import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import app.epg.ProfileDataStore

/**
 * Passes binder and adapter straight to ListRow and adds nothing.
 */
class ModelRowPresenter(binder: ProfileDataStore, adapter: ObjectAdapter) :
    ListRow(binder, adapter) {
}
