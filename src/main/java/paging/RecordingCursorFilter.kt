package paging

/**
 * A page source that keeps only the entities that [accept] lets through: each [next] reads pages
 * from [source] until it holds at least [pageSize] accepted entities or the source has no page
 * left. A null source has no pages.
 */
abstract class RecordingCursorFilter(
    val pageSize: Int,
    cursor: PagedIterator<*>?
) : PagedIterator<Any> {

    /** The pages that are filtered; a null cursor reads as a source with no pages. */
    val source: PagedIterator<*> = cursor ?: NO_PAGES

    /** Whether [entity] belongs in the filtered pages. */
    abstract fun accept(entity: Any): Boolean

    override fun hasNext(): Boolean = source.hasNext()

    override fun next(): List<Any> {
        val page = ArrayList<Any>()
        val from = source
        while (page.size < pageSize && from.hasNext()) {
            for (entity in from.next().orEmpty()) {
                if (entity != null && accept(entity)) {
                    page.add(entity)
                }
            }
        }
        return page
    }

    private companion object {
        val NO_PAGES = object : PagedIterator<Any> {
            override fun hasNext(): Boolean = false

            override fun next(): List<Any> = emptyList()
        }
    }
}
