package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.Recording

/** The recordings list last loaded; each load replaces it (app.di.ActionDispatcher kind 13). */
class RecordingListCache {
    @Volatile
    var recordings: List<Recording> = emptyList()
}
