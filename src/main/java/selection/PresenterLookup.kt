package selection

import modules.ItemPresenter

/**
 * Picks the presenter that makes and binds the row of a list item, by the item (e.g. by its
 * class); an item that no presenter is registered for is a caller's error.
 */
interface PresenterLookup {
    fun presenterFor(obj: Any): ItemPresenter
}
