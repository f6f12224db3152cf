package paging

/**
 * A list read one page at a time: [next] gives the next page (null or empty when none is left),
 * [hasNext] tells whether another page is left. Callers name that check hasNext, hasMore,
 * hasMorePages or hasNextPage: implementations override hasNext or hasMore, and the others
 * answer the same.
 */
interface PagedIterator<T> {
    fun hasNext(): Boolean = hasMore()

    fun hasMore(): Boolean = hasNext()

    fun next(): List<T>?

    fun hasMorePages(): Boolean = hasNext()

    fun hasNextPage(): Boolean = hasNext()
}
