package app.tv.details

/**
 * The TV details presenters' base under the name ButtonClickListener's focus kind gives it: a
 * click there stores the focused view's id in [ContentRowPresenter.lastFocusedId], which the
 * presenter gives the focus back to when the row is bound again.
 */
typealias BaseDetailsPresenter = ContentRowPresenter<*, *>
