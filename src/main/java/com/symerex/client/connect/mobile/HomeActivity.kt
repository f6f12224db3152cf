package com.symerex.client.connect.mobile

/**
 * The home screen with its paged sections; an error dismissed there returns to the first page.
 */
interface HomeActivity {
    val pager: Pager

    fun interface Pager {
        fun selectPage(index: Int, smoothScroll: Boolean)
    }
}
