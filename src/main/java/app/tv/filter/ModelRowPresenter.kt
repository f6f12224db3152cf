package app.tv.filter

import androidx.leanback.widget.A_2
import androidx.leanback.widget.y_2
import app.epg.ProfileDataStore

/**
 * Passes binder and adapter straight to y_2 and adds nothing.
 */
class ModelRowPresenter(binder: ProfileDataStore, adapter: A_2) :
    y_2(binder, adapter) {
}
