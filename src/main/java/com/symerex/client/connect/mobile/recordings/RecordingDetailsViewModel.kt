package com.symerex.client.connect.mobile.recordings

import com.symerex.client.connect.core.datasources.ContentData

/**
 * The recording a details screen shows. A change to the same recording (app.di.ActionDispatcher
 * kind 16) replaces [contentData] with the stored recording, or clears it once the recording is gone.
 */
class RecordingDetailsViewModel(var contentData: ContentData?) {

    /** The program the recording was made of. */
    val programId: String?
        get() = contentData?.recording?.program_id

    val contentId: String?
        get() = contentData?.getContentId()
}
