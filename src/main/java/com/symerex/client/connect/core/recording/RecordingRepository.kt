/*
 * Loads all recordings in one request and replaces the stored copies. load defers the list call
 * from RecordingSupplier type 0 and, on success, writes recordings and series recordings to
 * storage. It then publishes the series change to update subscribers as old and new lists. The
 * state string moves from "in_progress" to "completed" or "error", and pause and resume have
 * nothing to act on.
 */
package com.symerex.client.connect.core.recording

import java.util.Optional
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingMaster
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.subjects.PublishSubject
import app.alerts.EanAlertSupplier
import remote.RecordingApiService
import app.recording3.RecordingDao

class RecordingRepository(
    val api: RecordingApiService,
    val storage: RecordingDao
) : ChannelFilter {

    /** The recording backend under the name the recording lookup by program id uses (app.alerts.EanAlertSupplier). */
    val recordingService: RecordingApiService
        get() = api


    override var state: String = "not_started"

    @JvmField
    val updates = PublishSubject.create<SeriesRecordingUpdate>()

    override fun getUpdates(): Observable<SeriesRecordingUpdate> = updates

    override fun load(): Completable {
        return Single.defer(
            RecordingSupplier<SingleSource<RecordingMaster>>(this@RecordingRepository, 0)
        ).doOnSuccess {
            // A null recordings or series list leaves that part of storage untouched and, for
            // series, emits no update.
            val master: RecordingMaster = it
            master.recordings?.recording?.run { storage.replaceRecordings(this) }
            master.seriesRecordings?.series_recording?.run {
                // Read before the replace below, so the update holds the previous series rather
                // than the new list twice.
                val oldSeriesRecordings = storage.getAllSeriesRecordings()
                val seriesRecordingUpdate =
                    SeriesRecordingUpdate(
                        oldSeriesRecordings, this
                    )
                storage.replaceSeriesRecordings(this)
                updates.onNext(seriesRecordingUpdate)
            }
            // Set inside doOnSuccess, so the state is "completed" before downstream observers see
            // completion.
            state = "completed"
        }.doOnSubscribe { state = "in_progress" }
            .doOnError { state = "error" }.ignoreElement()
    }

    override fun loadRecording(programId: String): Single<Optional<Recording>> {
        @Suppress("UNCHECKED_CAST")
        return Single.defer(
            EanAlertSupplier(
                1, this, programId
            ) as Supplier<SingleSource<Optional<Recording>>>
        )
    }

    override fun pause() {
    }

    override fun resume() {
    }
}
