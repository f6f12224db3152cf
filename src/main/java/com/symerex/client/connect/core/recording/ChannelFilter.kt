package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.Optional

/**
 * The recording repository that RecordingManager.programSource holds: load() fetches the
 * profile's recordings into storage (RecordingRepository in one request,
 * ProgressiveRecordingRepository page by page), getUpdates() tells of each change of the series
 * recordings, and state is "not_started", "in_progress", "completed" or "error".
 */
interface ChannelFilter {
    var state: String

    fun getUpdates(): Observable<SeriesRecordingUpdate>

    /** The same as [getUpdates], in the call form the login set-up uses. */
    fun observeUpdates(): Observable<SeriesRecordingUpdate> = getUpdates()

    fun load(): Completable

    /** The recording of one program from the backend; empty when it has none. */
    fun loadRecording(programId: String): Single<Optional<Recording>>

    /** Stops asking for further pages while a load is in progress. */
    fun pause()

    fun resume()

    /** Resumes the page loading while a screen of the lists is in front (RecordingsSeeAllActivity.onStart). */
    fun start() = resume()

    /** Pauses the page loading once that screen has gone (RecordingsSeeAllActivity.onStop). */
    fun stop() = pause()

    /** The download status of the recordings, posted to the recordings screen: the load state. */
    fun getDownloadStatusMessage(): String = state
}
