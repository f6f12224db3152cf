package paging

/**
 * A page source that keeps only the entities that [accept] lets through: each [next] reads pages
 * from [source] until it holds at least [pageSize] accepted entities or the source has no page
 * left. A null source has no pages.
 */
abstract class RecordingCursorFilter(
    val pageSize: Int,
    val source: PagedIterator<*>?
) : PagedIterator<Any> {

    /** Whether [entity] belongs in the filtered pages. */
    abstract fun accept(entity: Any): Boolean

    override fun hasNext(): Boolean = source?.hasNext() ?: false

    override fun next(): List<Any> {
        val page = ArrayList<Any>()
        val from = source ?: return page
        while (page.size < pageSize && from.hasNext()) {
            for (entity in from.next()) {
                if (entity != null && accept(entity)) {
                    page.add(entity)
                }
            }
        }
        return page
    }
}
