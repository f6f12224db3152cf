package pageload

/**
 * A page that shows its load error.
 */
interface PageView {
    fun showLoadError(e: Throwable)
}
