/*
 * Loads recordings in two parts that run together and tracks progress in a string state. load
 * merges a deferred FilteredEpgLoader load with a paced stream fed by a fresh ProgressiveLoader.
 * That stream starts when its subject is subscribed, and its batches pass through the loader's
 * pause controller into storage. The controller's end completes or fails the subject. pause and
 * resume toggle that controller's done flag.
 */
package com.symerex.client.connect.core.recording

import java.util.Optional
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import app.alerts.EanAlertSupplier
import app.events.dispatch.BackpressureSubscriber
import remote.RecordingApiService
import app.recording3.RecordingDao
import app.aggregator.TaskDispatcher

class ProgressiveRecordingRepository(
    val api: RecordingApiService,
    val storage: RecordingDao
) :
    ChannelFilter {

    /** The recording backend under the name the recording lookup by program id uses (app.alerts.EanAlertSupplier). */
    val recordingService: RecordingApiService
        get() = api


    /**
     * The supplier runs on each subscription, not when this method is called.
     */
    override fun loadRecording(programId: String): Single<Optional<Recording>> {
        @Suppress("UNCHECKED_CAST")
        return Single.defer(EanAlertSupplier(2, this, programId) as Supplier<SingleSource<Optional<Recording>>>)
    }

    /**
     * Holds the pause controller and the subject that carries the controller's end into load.
     */
    class ProgressiveLoader(val owner: ProgressiveRecordingRepository) {

        val pausedSubject = PublishSubject.create<Boolean>()
        val pauseController = object : BackpressureSubscriber<Any>() {

            // Drops items whose status is "error" and saves the rest; a null batch saves nothing.
            @Suppress("UNCHECKED_CAST")
            override fun handleItem(value: Any) {
                (value as List<Recording>?)?.filter { it.recording_status != "error" }
                    ?.let { owner.storage.saveRecordings(it) }
            }

            override fun onError(throwable: Throwable) {
                pausedSubject.onError(throwable)
            }

            // Pruning runs before the subject completes, so it is done before load can complete.
            override fun onComplete() {
                owner.storage.deleteRecordingsOlderThan(startTime)
                pausedSubject.onComplete()
            }
        }
    }

    override var state: String = "not_started"

    @JvmField
    val updates = PublishSubject.create<SeriesRecordingUpdate>()

    override fun getUpdates(): Observable<SeriesRecordingUpdate> = updates

    lateinit var progressiveLoader: ProgressiveLoader

    /**
     * The state check also guards the lateinit loader, which load assigns before state can become
     * "in_progress".
     */
    override fun pause() {
        if (state == "in_progress") {
            progressiveLoader.pauseController.done = true
        }
    }

    /**
     * Only a paused controller restarts, and it asks for one more item; a second resume requests
     * nothing.
     */
    override fun resume() {
        if (state == "in_progress") {
            with(progressiveLoader.pauseController) {
                if (done) {
                    done = false
                    requestMore(1L)
                }
            }
        }
    }

    override fun load(): Completable {
        progressiveLoader = ProgressiveLoader(this@ProgressiveRecordingRepository)

        val loaderCompletable = Completable.fromSingle(
            Single.defer(FilteredEpgLoader(this@ProgressiveRecordingRepository, 0))
                .doOnSuccess(TaskDispatcher(this@ProgressiveRecordingRepository, 16))
                .doOnError(RecordingErrorLogger.SERIES_LOGGER)
        ).subscribeOn(Schedulers.io())
        val loader = progressiveLoader
        // Subscribing to the subject starts generation, and disposing sets the same done flag that
        // pause sets.
        val pauseCompletable = Completable.fromObservable(
            loader.pausedSubject.doOnSubscribe(ProgressiveLoadAction<Any>(loader))
                .doOnDispose { loader.pauseController.done = true }
        ).subscribeOn(Schedulers.io())
        // Completes only when both parts complete, setting "completed" through StateUpdateAction
        // type 1; an error from either part sets "error".
        return Completable.wrap(
            Completable.merge(listOf(loaderCompletable, pauseCompletable))
                .doOnSubscribe { state = "in_progress" }
                .doOnComplete(StateUpdateAction(this@ProgressiveRecordingRepository, 1))
                .doOnError { state = "error" }
        )
    }

    class ProgramHolder {
        @JvmField
        var programId: String? = null
    }

}
