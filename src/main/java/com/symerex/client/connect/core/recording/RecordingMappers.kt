package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/** Rx steps of the recording refreshes. app.content3.ContentMapper kind 5 is their only user. */
object RecordingMappers {

    /**
     * A program id to the refresh of its recording state: the backend's recording of the program
     * brought into the local store with the program's details ([RecordingManager.loadProgramRecordingState]).
     */
    @JvmField
    val ID_TO_SINGLE: Function<String, SingleSource<*>> =
        Function { id -> RecordingManager.loadProgramRecordingState(id) }
}
