package paging

/**
 * A list read one page at a time: [next] gives the next page, [hasNext] tells whether another page is left.
 */
interface PagedIterator<T> {
    fun hasNext(): Boolean

    fun next(): List<T>

    fun hasMorePages(): Boolean = hasNext()
}
