package com.symerex.client.connect.mobile.recordings

/** What reloads a recordings list (app.aggregator.TaskDispatcher kind 21 runs it). */
fun interface RecordingsRefresher {
    fun refresh()
}
