package com.symerex.client.connect.tv.android

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Takes each list of the profile's recents for Watch Next: while Watch Next is supported, the
 * provider's rows are brought in line with it ([UpdateWatchNextRowCallback]). WatchNextController,
 * its only user, holds one.
 */
class RecentsObserver(private val controller: WatchNextController) : (List<ContentData>) -> Unit {
    private val updateRows = UpdateWatchNextRowCallback(controller)

    override fun invoke(contentList: List<ContentData>) {
        if (controller.isWatchNextSupported()) {
            updateRows(contentList)
        }
    }
}
