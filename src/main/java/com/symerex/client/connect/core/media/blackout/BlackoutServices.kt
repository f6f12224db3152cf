/*
 * Holds a task dispatcher and the alternate-media repository built on it. store is declared before
 * repository, so it is initialised first.
 */
package com.symerex.client.connect.core.media.blackout

import dispatch.BlackoutTaskDispatcher
import kotlinx.coroutines.C_2
import repository.AlternateMediaRepository

class BlackoutServices {
    private val scope = C_2(18)

    init {
        // The resulting list is not kept
        listOf("alternate_media", "slate", "image")
    }

    val store = BlackoutTaskDispatcher()

    val repository = AlternateMediaRepository(store, 3)
}
