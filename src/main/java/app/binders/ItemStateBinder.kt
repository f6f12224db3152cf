package app.binders

import app.disk.LocalizedStrings
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Binds one item's card from a view model: [bind] turns the content into the card's model
 * ([toModel]) and applies it to the card's views ([applyState]). [kind] is the creator's binder
 * kind. com.symerex.client.connect.mobile.recordings.SeriesRecordingItemBinder (kind 2, the series
 * recordings' cards) is its only subclass.
 */
abstract class ItemStateBinder<VH, M>(val kind: Int) {

    /** The app's strings, to word the card's texts. */
    val stringProvider: LocalizedStrings = AppManager.dependencies.getLocalizedStrings()

    abstract fun toModel(content: ContentData): M

    abstract fun applyState(vh: VH, item: M)

    fun bind(vh: VH, content: ContentData) {
        applyState(vh, toModel(content))
    }
}
