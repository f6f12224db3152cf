package pageload

/**
 * Loads a page into its [view] (a [PageView]).
 */
interface PagePresenter {
    val view: Any?
}
