package content

/**
 * A content search screen: [search] runs the stored [query].
 */
interface ContentSearchFragment {
    var query: String?

    fun search()
}
