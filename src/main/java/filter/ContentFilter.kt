package filter

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Decides whether a content item passes a filter for a given value (a genre, a rating, a search
 * term, as the filter defines it).
 */
fun interface ContentFilter {

    fun matches(data: ContentData, value: String): Boolean

    companion object {
        @JvmStatic
        fun matches(filter: ContentFilter, data: ContentData, value: String): Boolean = filter.matches(data, value)
    }
}
