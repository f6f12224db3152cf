package rowcontrollers

import rowpresenters.RowPresenter
import rows.ContentRow

/** One row of a details page: the [row] and the [presenter] that draws it. CallbackDispatcher kind 13 is its only user. */
class RowController(@JvmField val row: ContentRow, @JvmField val presenter: RowPresenter)
