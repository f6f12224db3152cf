package app.rows

/**
 * The screen that shows a paged content row (PagedContentRow.presenter): told when a page of the
 * row starts loading ([showLoading]) and after it is on screen ([dismiss]), so it shows and ends
 * the page's loading state.
 */
interface ContentRowPresenter {
    fun dismiss()

    fun showLoading()
}
