package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.util.Result2
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * A source of the profile's recordings: prepare() loads them, getRecordings() tells of each change
 * of the series recordings, getRecording() answers one program's recording, and loadState is
 * "not_started", "in_progress", "completed" or "error". RecordingLoader is the source that stands
 * in while recordings are not initialized.
 */
interface RecordingSource {
    fun reset()

    fun prepare(): Completable

    fun getRecordings(): Observable<SeriesRecordingUpdate>

    fun getRecording(programId: String): Single<Result2<Recording>>

    fun clear()

    val loadState: String
}
