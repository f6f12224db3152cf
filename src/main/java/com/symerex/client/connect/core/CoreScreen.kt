package com.symerex.client.connect.core

/**
 * A screen that reports its views to analytics: logScreenView() under its own name, or under a
 * name given for a part of it (a tab, an overlay).
 */
interface CoreScreen : CoreActivityHost {

    fun logScreenView()

    fun logScreenView(screenName: String)
}
