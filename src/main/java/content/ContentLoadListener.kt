package content

/** Waits for a content item to load; the loaded item goes to its [presenter]. */
interface ContentLoadListener {
    val presenter: ContentPresenter?
}
