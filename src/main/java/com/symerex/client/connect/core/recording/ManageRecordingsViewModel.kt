/*
 * Holds the state of the manage-recordings screen as LiveData fields that a view observes.
 * Construction posts a one-time quota-upgrade toast and, when the refresh handler is ahead, a
 * download status message. It then starts a usage-summary refresh and a reload of nine recording
 * lists, and subscribes to recording-change streams. refreshAllRecordings merges the nine loads
 * into ManageRecordingsModel; on completion, RefreshRecordingsTask publishes them into the four
 * section fields. onScreenEntered2 runs the stale check, performs a light refresh if a change
 * arrived meanwhile, and reloads five lists on each refresh-subject event. Each kept subscription
 * is disposed before it is replaced, and again in onCleared.
 */
package com.symerex.client.connect.core.recording

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.browse.DeferredRunnable
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.models.LoadingStatus
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.mobile.recordings.RecordingUsageSummaryHelper
import com.symerex.client.rest.data.RecordingUsageSummary
import app.moviedetails2.TaskSupplier
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import java.util.Objects

class ManageRecordingsViewModel : ViewModel() {

    private val recordingManager: RecordingManager
    private val refreshPolicyHandler: RecordingsRefreshPolicyHandler
    val model: ManageRecordingsModel

    private var allRecordingsDisposable: Disposable? = null
    private var usageSummaryDisposable: Disposable? = null
    private var recordingsRefreshDisposable: Disposable? = null
    private var movieRefreshDisposable: Disposable? = null
    /**
     * Set to true by recordingsChangeSubscription on every change event and reset by
     * onScreenEntered2. Several changes that arrive while the screen is away therefore lead to one
     * usage-summary refresh and one full reload.
     */
    var pendingLightRefresh = false
    private var downloadStatusSubscription: Disposable? = null
    private var recordingsChangeSubscription: Disposable? = null

    @JvmField val loadingStatus = MutableLiveData<LoadingStatus>()
    @JvmField val errorState = MutableLiveData<Error>()
    @JvmField val usageSummary = MutableLiveData<RecordingUsageSummaryHelper>()
    @JvmField val quotaUpgradedToast = MutableLiveData<Boolean>()
    val downloadStatus = MutableLiveData<QuotaChange>()
    @JvmField val recordedData = MutableLiveData<RecordedData>()
    @JvmField val scheduledData = MutableLiveData<ScheduledData>()
    @JvmField val deletedData = MutableLiveData<DeletedData>()
    @JvmField val savedData = MutableLiveData<SavedData>()
    @JvmField val allContent = MutableLiveData<List<ContentData>>()
    @JvmField val postRecordingStatus = MutableLiveData<String>()

    init {
        val dependencies = AppManager.getDependencyProvider()
        val recordingManager = dependencies.recordingManager
        val refreshPolicyHandler = dependencies.component.refreshPolicyHandlerProvider.get()
        val appPreferences = AppPreferences.getInstance()

        this.recordingManager = recordingManager
        this.refreshPolicyHandler = refreshPolicyHandler
        model = ManageRecordingsModel(this.refreshPolicyHandler)

        log(
            "initialize() show Upgrade toast/ show current download status / refresh summary / recordings"
        )
        // The flag is read and cleared together, so the toast is posted once for each time the
        // preference was stored as true. Later view models see false until it is set again.
        val quotaUpgraded = appPreferences.preferences.getBoolean(
            "quota_upgraded_from_zero", false
        )
        if (quotaUpgraded) {
            quotaUpgradedToast.postValue(true)
            val editor = appPreferences.editor
            editor.putBoolean("quota_upgraded_from_zero", false)
            editor.apply()
        }

        log("Post Recording Download Status")
        // Compares the shared companion timestamp with the handler's own. For example, a companion
        // value of 0 and a handler value of 1700 posts the message. setValue here requires
        // construction on the main thread.
        if (lastRefreshTime < refreshPolicyHandler.lastRefreshTime) {
            val postRecordingPlayerMessage = RecordingManager.programSource.getDownloadStatusMessage()
            postRecordingStatus.setValue(postRecordingPlayerMessage)
        }

        refreshUsageSummary()
        refreshAllRecordings()

        downloadStatusSubscription?.dispose()
        // postValue hands each change to the main thread, so the stream may emit on any thread.
        downloadStatusSubscription = RecordingManager.recordingChanges
            .subscribe { change -> downloadStatus.postValue(change) }
        recordingsChangeSubscription?.dispose()
        // Only records that a refresh is owed; the actual reload waits for onScreenEntered2.
        recordingsChangeSubscription = RecordingManager.getRecordingChanges().subscribe {
            pendingLightRefresh = true
        }
    }

    fun refreshAllRecordings() {
        // LOADING is set and the old error is cleared synchronously, before any load starts, so
        // observers see the loading state first. Because setValue is used, callers must be on the
        // main thread.
        loadingStatus.setValue(LoadingStatus.LOADING)
        errorState.setValue(null)
        // Cancels a reload still in flight, so two runs never write into recordingsByType at once.
        allRecordingsDisposable?.dispose()

        val model = model
        // Each load pairs a key string with a RecordingType. merge subscribes to all nine at once
        // and completes only when every one completes. The first error cancels the rest and goes
        // to the error consumer below.
        val mergedLoads = Completable.merge(listOf(
            model.loadRecordings("recorded_series", ManageRecordingsModel.RecordingType.EPISODES),
            model.loadRecordings("recorded_movies", ManageRecordingsModel.RecordingType.MOVIES),
            model.loadRecordings("scheduled_series", ManageRecordingsModel.RecordingType.SCHEDULED_SERIES),
            model.loadRecordings("scheduled_individual", ManageRecordingsModel.RecordingType.SCHEDULED_EPISODES),
            model.loadRecordings("scheduled_movies", ManageRecordingsModel.RecordingType.SCHEDULED_MOVIE),
            model.loadRecordings("saved_movie", ManageRecordingsModel.RecordingType.SAVED_MOVIES),
            model.loadRecordings("saved_episode", ManageRecordingsModel.RecordingType.SAVED_EPISODES),
            model.loadRecordings("deleted_episode", ManageRecordingsModel.RecordingType.DELETED_EPISODES),
            model.loadRecordings("deleted_movies", ManageRecordingsModel.RecordingType.DELETED_MOVIE)
        ))
        // Only the subscribe hook is set; the other callbacks are no-ops
        val loadAll = mergedLoads
            .doOnSubscribe { model.recordingsByType.clear() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // On success, RefreshRecordingsTask with kind 0 posts COMPLETE and every section. On
        // failure, it logs, posts FAILURE, and posts an Error whose retry action is built around
        // this view model.
        allRecordingsDisposable = loadAll.subscribe(RefreshRecordingsTask(this, 0), Consumer<Throwable> { throwable ->
            AppLogger.getInstance().error(TAG, "error refreshing all recordings: {}", throwable)
            loadingStatus.postValue(LoadingStatus.FAILURE)
            errorState.postValue(Error(throwable, DeferredRunnable(
                this@ManageRecordingsViewModel,
                9
            )))
        })
    }

    fun refreshUsageSummary() {
        // Drops any earlier summary request so that only the latest result is posted.
        usageSummaryDisposable?.dispose()

        // Forces a recording refresh. Its completion is delivered on the main thread, and that
        // completion is what starts the summary request.
        val syncToServer = recordingManager.queueRecordingRefresh(forceRefresh = true)
            .observeOn(AndroidSchedulers.mainThread())
        // Single.defer calls the supplier only at subscription time. The supplier is cast to
        // Single<Any>, so the success consumer casts the value back.
        val usageSummaryRequest = Single.defer(TaskSupplier(this, 3) as io.reactivex.rxjava3.functions.Supplier<Single<Any>>)

        // The usage summary is requested once the sync has finished
        usageSummaryDisposable = usageSummaryRequest.delaySubscription(syncToServer)
            .subscribe(object : Consumer<Any> {
                override fun accept(usage: Any) {
                    val summary = usage as RecordingUsageSummary
                    usageSummary.postValue(
                        RecordingUsageSummaryHelper(
                            recordingManager,
                            summary
                        )
                    )
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    // Falls back to the summary already held in recordingStorage, which must be
                    // non-null here. The observers therefore still get a meter, built from stored
                    // data, after the refresh fails.
                    usageSummary.postValue(
                        RecordingUsageSummaryHelper(
                            Objects.requireNonNull(recordingManager),
                            RecordingManager.recordingStorage.getUsageSummary()!!
                        )
                    )
                    AppLogger.getInstance().error(TAG, "error refreshing recording meter: {}", throwable)
                }
            })
    }

    fun onScreenEntered2() {
        log("onScreenEntered() trigger refresh policy logic")
        val recordingsModel = model
        // Runs on an io thread. On completion, RefreshRecordingsTask with kind 1 makes the model's
        // handler sync watched state; errors go to RecordingsRefreshErrorLogger.
        recordingsModel.refreshPolicyHandler.refreshIfStale(null, false)
            .subscribeOn(Schedulers.io())
            .subscribe(RefreshRecordingsTask(recordingsModel, 1), RecordingsRefreshErrorLogger.INSTANCE)
        // A light refresh runs only if a recording change arrived since the last time the screen
        // was entered.
        if (pendingLightRefresh) {
            this.pendingLightRefresh = false
            log("lightRefresh() [Usage Summary + Recordings DB]")
            refreshUsageSummary()
            refreshAllRecordings()
        }
        // Re-subscribes to refreshSubject each time the screen is entered. Disposing the previous
        // subscription first keeps repeated entries from stacking listeners. BUFFER drops no
        // events while converting to a Flowable and back.
        recordingsRefreshDisposable?.dispose()
        recordingsRefreshDisposable = io.reactivex.rxjava3.core.Observable.fromPublisher(
            refreshPolicyHandler.refreshSubject.toFlowable(BackpressureStrategy.BUFFER)
        )
            .subscribe {
                // Each refresh event cancels an unfinished reload of these five lists. Scheduled
                // lists and recorded series are not reloaded here, and recordingsByType is not
                // cleared first, so their existing entries stay.
                movieRefreshDisposable?.dispose()
                val currentModel = model
                movieRefreshDisposable = Completable.merge(listOf(
                    currentModel.loadRecordings("recorded_movies", ManageRecordingsModel.RecordingType.MOVIES),
                    currentModel.loadRecordings("saved_movie", ManageRecordingsModel.RecordingType.SAVED_MOVIES),
                    currentModel.loadRecordings("saved_episode", ManageRecordingsModel.RecordingType.SAVED_EPISODES),
                    currentModel.loadRecordings("deleted_episode", ManageRecordingsModel.RecordingType.DELETED_EPISODES),
                    currentModel.loadRecordings("deleted_movies", ManageRecordingsModel.RecordingType.DELETED_MOVIE)
                ))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(StateUpdateAction(
                        this@ManageRecordingsViewModel,
                        0
                    ), RecordingConsumers.MANAGE_RECORDINGS_ERROR)
            }
    }

    /**
     * Disposes and clears all six stored subscriptions so that no callback writes into this view
     * model after it is cleared.
     */
    override fun onCleared() {
        log("Clear View Model: $this")
        allRecordingsDisposable?.dispose()
        allRecordingsDisposable = null

        usageSummaryDisposable?.dispose()
        usageSummaryDisposable = null

        downloadStatusSubscription?.dispose()
        downloadStatusSubscription = null

        recordingsChangeSubscription?.dispose()
        recordingsChangeSubscription = null

        recordingsRefreshDisposable?.dispose()
        recordingsRefreshDisposable = null

        movieRefreshDisposable?.dispose()
        movieRefreshDisposable = null
    }

    /**
     * RefreshRecordingsTask builds this with movies from MOVIES, series from EPISODES, and
     * shouldRefresh set to true.
     */
    data class RecordedData(@JvmField val movies: List<ContentData>, @JvmField val series: List<ContentData>, @JvmField val shouldRefresh: Boolean)

    data class ScheduledData(@JvmField val movies: List<ContentData>, @JvmField val series: List<ContentData>, @JvmField val individualEpisodes: List<ContentData>)

    data class DeletedData(val movies: List<ContentData>, val episodes: List<ContentData>)

    data class SavedData(val movies: List<ContentData>, val episodes: List<ContentData>)

    /**
     * Carries the failure, plus a retry action that the view can run.
     */
    data class Error(val throwable: Throwable, val retryAction: DeferredRunnable)

    companion object {
        val TAG: String = "ManageRecordings"

        /**
         * Shared by all instances; the constructor compares it with the refresh handler's
         * lastRefreshTime.
         */
        var lastRefreshTime: Long = 0

        fun log(msg: String) {
            AppLogger.getInstance().debug(TAG, msg)
        }
    }

}
