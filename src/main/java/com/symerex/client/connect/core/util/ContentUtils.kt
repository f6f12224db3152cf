package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Content helpers of the details pages. Its only user is mobile.details.MovieDetailsActivity
 * (updateAccessibilityFocus), which scrolls its list by [getFocusOffset] before the focus view is announced.
 */
object ContentUtils {

    /**
     * The (dx, dy) scroll that brings the description of [data] on screen. The description sits in the
     * page's header, the list's first row, so a page that shows an item needs no scroll from the top; a page
     * with nothing loaded yet has no rows to scroll either.
     */
    @JvmStatic
    fun getFocusOffset(data: ContentData?): IntArray = IntArray(2)
}
