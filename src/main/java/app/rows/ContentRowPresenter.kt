package app.rows

/**
 * The screen that shows a paged content row (PagedContentRow.presenter): told after each page
 * of the row is on screen, so it ends the page's loading state.
 */
interface ContentRowPresenter {
    fun dismiss()
}
