package app.ui.recording

import android.content.Context

/**
 * The tabs of a tabbed screen, in display order, with the lookups a deep link needs: a tab is
 * found by its path or by its deep-link path. The pager adapter records in [fragments] each tab's
 * fragment once it exists.
 */
class TabModel<T>(@JvmField val context: Context, items: List<TabItem>) {

    @JvmField
    val items: List<TabItem> = ArrayList(items)

    /** Path of each tab to its position. */
    @JvmField
    val paths = HashMap<String, Int>()

    /** Deep-link path of each tab to its position. */
    @JvmField
    val deepLinkPaths = HashMap<String, Int>()

    /** Position to the fragment created for it. */
    @JvmField
    val fragments = HashMap<Int, T>()

    init {
        this.items.forEachIndexed { index, item ->
            item.path?.let { paths.putIfAbsent(it, index) }
            item.deepLinkPath?.let { deepLinkPaths.putIfAbsent(it, index) }
        }
    }

    /** Position of the tab for a path or deep-link path, or -1. */
    fun indexOf(path: String?): Int = paths[path] ?: deepLinkPaths[path] ?: -1

    class TabItem(
        @JvmField val title: String?,
        @JvmField val tag: String?,
        @JvmField val accessibilityTag: String?,
        @JvmField val path: String?,
        @JvmField val tabId: Int,
        @JvmField val iconRes: Int,
        @JvmField val deepLinkPath: String?
    ) {
        /** Shows the tab as its icon alone, without the title. */
        @JvmField
        var iconOnly = false

        @JvmField
        var screenName: String? = null

        /** Class name of the fragment that the pager shows for this tab. */
        @JvmField
        var fragmentClass: String? = null

        val hasIcon: Boolean
            get() = iconOnly
    }
}
