/*
 * Loads recordings for the RecordingLoader interface, with start and stop doing nothing.
 * loadAllRecordings obtains a RecordingMaster, saves its individual recordings to storage, and for
 * series recordings publishes an update that pairs the series previously in storage with the newly
 * loaded ones before saving the new set. loadState becomes "completed" once that mapping step
 * runs. Subscribers to seriesRecordingUpdates only see updates emitted after they subscribe,
 * because the publisher is a PublishSubject.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.recording.api.GuideRecordingApi
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingMaster
import com.symerex.client.rest.data.RecordingsResponse
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.rest.data.SeriesRecordingsResponse
import rx.Completable
import rx.Observable
import rx.Single
import rx.subjects.PublishSubject
import storage.RecordingStorage
import tasks.RecordingTask

class LegacyRecordingLoader(
    val api: GuideRecordingApi?,
    val storage: RecordingStorage
) : RecordingLoader {
    override var loadState: String = "not_started"
    override val seriesRecordingUpdates: Observable<SeriesRecordingUpdate?>
        get() = seriesRecordingPublisher
    val seriesRecordingPublisher: PublishSubject<SeriesRecordingUpdate?> =
        PublishSubject.create()

    /**
     * A single recording is looked up by program id through a RecordingTask that receives this
     * loader.
     */
    override fun loadRecording(programId: String): Single<Recording?> {
        return Single
            .b(RecordingTask(1, this, programId))
    }

    override fun start() {
        // do nothing
    }

    override fun stop() {
        // do nothing
    }

    override fun loadAllRecordings(): Completable {
        return Single
            .b(RecordingsLoadAction(this, 0))
            .e(RecordingsMapper({ recordingMaster: RecordingMaster ->
                val rResponse: RecordingsResponse? = recordingMaster.recordings
                val srResponse: SeriesRecordingsResponse? = recordingMaster.seriesRecordings
                // A null response or a null list inside it skips saving that kind of recording.
                if (rResponse != null) {
                    rResponse.recording?.let { storage.saveRecordings(it) }
                }
                if (srResponse != null) {
                    srResponse.series_recording?.let {
                        val recordingSeries: Collection<SeriesRecording?> = it
                        // The stored series are read before the new ones are saved, so the update
                        // holds the old set and the new set side by side.
                        val update = SeriesRecordingUpdate(
                            storage.getSeriesRecordings(),
                            recordingSeries
                        )
                        storage.saveSeriesRecordings(recordingSeries)
                        seriesRecordingPublisher.onNext(update)
                    }
                }
                // This is set even when the master held neither recordings nor series recordings.
                loadState = "completed"
            }, 0))
            .d(RecordingsDoOnAction(this, 0))
            .c(RecordingsErrorAction(this, 12))
            .s()
    }
}
