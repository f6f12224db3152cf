package rows

import com.symerex.client.connect.core.datasources.ContentData

/**
 * A row of content items under a details page: its [title] and [items], whether it scrolls
 * sideways ([isHorizontal]) and the page content it belongs to ([source]). CallbackDispatcher
 * kind 13 (the related-content row of the movie page) is its only user.
 */
open class ContentRow(@JvmField val title: String?, @JvmField val items: List<Any?>?) {
    @JvmField
    var isHorizontal: Boolean = false
    @JvmField
    var source: ContentData? = null
}
