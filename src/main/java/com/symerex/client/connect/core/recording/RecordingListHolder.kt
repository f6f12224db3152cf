package com.symerex.client.connect.core.recording

/** Holds the last loaded list of recordings (TaskDispatcher kind 17 stores each result here). */
class RecordingListHolder {
    @Volatile
    var recordings: List<Any> = emptyList()
}
