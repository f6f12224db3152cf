/*
 * Fetches series recordings from the API, saves them to storage and publishes a previous/latest
 * pair, while a second branch waits on a batch subscriber that caches individual recordings and
 * commits them when its stream completes. The status string is the shared state: pause and resume
 * act only while it is "in_progress", toggling the subscriber's paused flag and, on resume,
 * requesting one more batch. That status is set only from the chain built in loadAllRecordings,
 * after the progressive loader has been created.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.api.GuideRecordingApi
import com.symerex.client.connect.core.util.rx.BatchCache
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.SeriesRecordingDetailsResponse
import persistence.RecordingStorage
import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

/**
 * Loads series recordings and, progressively in batches, individual recordings into the storage.
 */
class RecordingLoaderV53(
    val recordingApi: GuideRecordingApi,
    val storage: RecordingStorage
) : RecordingLoader {
    private val seriesRecordingPublisher = PublishSubject.create<SeriesRecordingUpdate>()
    /**
     * Values used here are "not_started", "in_progress" and "error"; nothing shown sets a value
     * for successful completion.
     */
    private var status = "not_started"
    /**
     * Reassigned on every loadAllRecordings call, so pause and resume always act on the most
     * recently created loader.
     */
    lateinit var progressiveRecordingLoader: ProgressiveRecordingLoader

    class LoaderState {
        var label: String? = null
    }

    override fun seriesRecordingUpdates(): Observable<SeriesRecordingUpdate> = seriesRecordingPublisher

    override fun getStatus(): String = status

    override fun pause() {
        if (status == "in_progress") progressiveRecordingLoader.subscriber.paused = true
    }

    override fun resume() {
        // Checking paused first keeps resume from requesting an extra batch when nothing was
        // paused.
        if (status == "in_progress" && progressiveRecordingLoader.subscriber.paused) {
            progressiveRecordingLoader.subscriber.paused = false
            // trigger next batch
            progressiveRecordingLoader.subscriber.request(1)
        }
    }

    override fun loadRecording(programId: String): rx.p_2<Recording> = rx.p_2.b {
        recordingApi.getRecording(programId, true)
            .k { it.recording }
    }

    inner class ProgressiveRecordingLoader {
        /**
         * The subscriber gets the loader explicitly so its terminal callbacks can complete or fail
         * progressUpdates.
         */
        val subscriber = ProgressiveRecordingSubscriber(this)
        val progressUpdates = PublishSubject.create<Boolean>()

        inner class ProgressiveRecordingSubscriber(private val loader: ProgressiveRecordingLoader) :
            BatchCache() {

            override fun onBatch(o: Any?) {
                // A null batch is skipped without touching storage.
                val recordings = o as List<Recording>?
                if (recordings != null) {
                    val filteredRecordings = recordings.filter {
                        // For example, a batch of three recordings with one "error" status caches
                        // two.
                        it.recording_status != "error"  // filter out failed recordings
                    }

                    storage.cacheRecordings(filteredRecordings)
                }
            }

            override fun onCompleted() {
                // The inherited buffer is committed only on completion, then progressUpdates
                // completes so the waiting branch can finish.
                storage.commit(buffer)
                loader.progressUpdates.onCompleted()
            }

            override fun onError(error: Throwable) {
                // On error nothing is committed; the failure is forwarded to progressUpdates
                // instead.
                loader.progressUpdates.onError(error)
            }

        }
    }

    override fun loadAllRecordings(): rx.b_2 {
        progressiveRecordingLoader = ProgressiveRecordingLoader()
        // Combines the series branch and the progress branch, each on the io scheduler; the status
        // callbacks below apply to the combined result.
        return rx.b_2.u(
            // load and store series recordings, then publish the change
            rx.p_2.b { recordingApi.getSeriesRecordings() }
                .e { response: SeriesRecordingDetailsResponse ->
                    AppLogger.getInstance().debug("RecordingLoader", "Store series recordings")
                    val latest = response.series_recording_details
                    // Read before the save on the next line, so the update pairs the old stored
                    // list with the new one.
                    val previous = storage.getSeriesRecordings()
                    val seriesRecordingUpdate = SeriesRecordingUpdate(previous, latest)
                    storage.saveSeriesRecordings(latest)
                    seriesRecordingPublisher.onNext(seriesRecordingUpdate)
                }
                .c { it }
                .s()
                .D(Schedulers.io()),
            // load and cache individual recordings progressively
            rx.b_2.s(
                progressiveRecordingLoader
                    .progressUpdates
                    .i { true }
                    .k { }
            )
                .D(Schedulers.io())
        )
            .n { status = "in_progress" }
            .k { }
            .l { status = "error" }
            .w()
    }
}
