package com.symerex.client.connect.core.recording

import androidx.lifecycle.ViewModel
import androidx.lifecycle.p_2
import app.browse.DeferredRunnable
import callbacks.SubscribeConsumer
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.models.LoadingStatus
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.mobile.recordings.RecordingUsageSummaryHelper
import com.symerex.client.rest.data.RecordingUsageSummary
import consumers.DeferredConsumer3
import app.di.ActionDispatcher
import app.moviedetails2.TaskSupplier
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable
import io.reactivex.rxjava3.core.BackpressureStrategy
import java.util.Objects

/**
 * State for the recordings screen. init loads the usage summary and every recording section and
 * subscribes to change streams. onCleared releases them all.
 */
class ManageRecordingsViewModel : ViewModel() {

    private val recordingManager: RecordingManager
    private val refreshPolicyHandler: RecordingsRefreshPolicyHandler
    val model: ManageRecordingsModel

    private var allRecordingsDisposable: CallbackCompletableObserver? = null
    private var usageSummaryDisposable: ConsumerSingleObserver? = null
    private var recordingsRefreshDisposable: B9.b_2? = null
    private var movieRefreshDisposable: CallbackCompletableObserver? = null
    var pendingLightRefresh = false
    private var downloadStatusSubscription: B9.b_2? = null
    private var recordingsChangeSubscription: B9.b_2? = null

    val loadingStatus = p_2<LoadingStatus>()
    val errorState = p_2<Error>()
    val usageSummary = p_2<RecordingUsageSummaryHelper>()
    val quotaUpgradedToast = p_2<Boolean>()
    val downloadStatus = p_2<QuotaChange>()
    val recordedData = p_2<RecordedData>()
    val scheduledData = p_2<ScheduledData>()
    val deletedData = p_2<DeletedData>()
    val savedData = p_2<SavedData>()
    val allContent = p_2<List<ContentData>>()
    val postRecordingStatus = p_2<String>()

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
        // One-shot flag: the upgrade toast is shown once, and the flag is cleared so it does not
        // repeat on the next screen entry.
        val quotaUpgraded = appPreferences.preferences.getBoolean(
            "quota_upgraded_from_zero", false
        )
        if (quotaUpgraded) {
            quotaUpgradedToast.j(true)
            val editor = appPreferences.editor
            editor.putBoolean("quota_upgraded_from_zero", false)
            editor.apply()
        }

        log("Post Recording Download Status")
        // lastRefreshTime is companion state shared by all instances and starts at 0. So the
        // status message is posted whenever the handler's lastUpdatedTime is later than it.
        if (lastRefreshTime < refreshPolicyHandler.lastUpdatedTime) {
            val postRecordingPlayerMessage = RecordingManager.programSource.getDownloadStatusMessage()
            postRecordingStatus.k(postRecordingPlayerMessage)
        }

        refreshUsageSummary()
        refreshAllRecordings()

        // Dispose before resubscribing so only one subscription per stream is ever held.
        downloadStatusSubscription?.dispose()
        downloadStatusSubscription = RecordingManager.Companion.getRecordingChanges()
            .subscribe(DeferredConsumer3(this, 15))
        recordingsChangeSubscription?.dispose()
        recordingsChangeSubscription = RecordingManager.recordingUpdates.subscribe(
            ActionDispatcher(this, 12)
        )
    }

    /**
     * Resets loading and error state and cancels any load still running, so only the latest
     * refresh reports its result.
     */
    fun refreshAllRecordings() {
        loadingStatus.k(LoadingStatus.LOADING)
        errorState.k(null)
        allRecordingsDisposable?.let { DisposableHelper.dispose(it) }

        val model = model
        // One load per RecordingType. RefreshRecordingsTask kind 0 publishes all nine sections, so
        // each must be loaded here.
        val mergedLoads = A9.a_2.n(listOf(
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
        val loadAll = io.reactivex.rxjava3.internal.operators.completable.j_2(
            mergedLoads,
            SubscribeConsumer(model, 17),
            Functions.d,
            Functions.c,
            Functions.c,
            Functions.c,
            Functions.c
        )
            .v(L9.a_2.c)
            .p(z9.a_2.a())

        // On failure, loading becomes FAILURE and the error carries a retry action. On success,
        // RefreshRecordingsTask kind 0 publishes every section.
        allRecordingsDisposable = loadAll.t(D9.g_2<Throwable> { throwable ->
            AppLogger.getInstance().error(TAG, "error refreshing all recordings: {}", throwable)
            loadingStatus.j(LoadingStatus.FAILURE)
            errorState.j(Error(throwable, DeferredRunnable(
                this@ManageRecordingsViewModel,
                9
            )))
        }, RefreshRecordingsTask(this, 0))
    }

    fun refreshUsageSummary() {
        usageSummaryDisposable?.let { DisposableHelper.dispose(it) }

        // Forced server sync. The usage summary below is only requested after it finishes.
        val syncToServer = recordingManager.refreshRecordings(force = true)
            .p(z9.a_2.a())
        val usageSummaryRequest = io.reactivex.rxjava3.internal.operators.single.a_2<Any>(TaskSupplier(this, 3))

        // The usage summary is requested once the sync has finished
        usageSummaryDisposable = SingleDelayWithCompletable<Any>(
            usageSummaryRequest,
            io.reactivex.rxjava3.internal.operators.completable.i_2(syncToServer)
        )
            .j(object : D9.g_2<Any?> {
                override fun accept(usage: Any?) {
                    // The success value must be a RecordingUsageSummary; anything else throws
                    // here.
                    val summary = usage as RecordingUsageSummary
                    usageSummary.j(
                        RecordingUsageSummaryHelper(
                            recordingManager,
                            summary
                        )
                    )
                }
            }, object : D9.g_2<Any?> {
                override fun accept(throwable: Any?) {
                    // Falls back to the locally stored usage summary so the meter still shows a
                    // value, then logs the error.
                    usageSummary.j(
                        RecordingUsageSummaryHelper(
                            Objects.requireNonNull(recordingManager),
                            RecordingManager.recordingStorage.getUsageSummary()
                        )
                    )
                    AppLogger.getInstance().error(TAG, "error refreshing recording meter: {}", throwable)
                }
            }) as ConsumerSingleObserver
    }

    fun onScreenEntered2() {
        log("onScreenEntered() trigger refresh policy logic")
        val recordingsModel = model
        recordingsModel.refreshPolicyHandler.refreshIfStale(null, false)
            .v(L9.a_2.c)
            .t(RecordingsRefreshErrorLogger.INSTANCE, RefreshRecordingsTask(recordingsModel, 1))
        // The flag is cleared before refreshing, so a pending light refresh runs once per request.
        if (pendingLightRefresh) {
            this.pendingLightRefresh = false
            log("lightRefresh() [Usage Summary + Recordings DB]")
            refreshUsageSummary()
            refreshAllRecordings()
        }
        // Repeated screen entries replace the refresh-signal subscription instead of stacking
        // another.
        recordingsRefreshDisposable?.dispose()
        recordingsRefreshDisposable = io.reactivex.rxjava3.internal.operators.observable.M(
            refreshPolicyHandler.refreshSubject.toFlowable(BackpressureStrategy.BUFFER)
        )
            .subscribe {
                // Each refresh signal cancels the previous reload. Only these five types are
                // reloaded; recorded episodes and the three scheduled types are not.
                movieRefreshDisposable?.let { DisposableHelper.dispose(it) }
                val currentModel = model
                movieRefreshDisposable = A9.a_2.n(listOf(
                    currentModel.loadRecordings("recorded_movies", ManageRecordingsModel.RecordingType.MOVIES),
                    currentModel.loadRecordings("saved_movie", ManageRecordingsModel.RecordingType.SAVED_MOVIES),
                    currentModel.loadRecordings("saved_episode", ManageRecordingsModel.RecordingType.SAVED_EPISODES),
                    currentModel.loadRecordings("deleted_episode", ManageRecordingsModel.RecordingType.DELETED_EPISODES),
                    currentModel.loadRecordings("deleted_movies", ManageRecordingsModel.RecordingType.DELETED_MOVIE)
                ))
                    .v(L9.a_2.c)
                    .p(z9.a_2.a())
                    .t(RecordingConsumers.errorConsumer, StateUpdateAction(
                        this@ManageRecordingsViewModel,
                        0
                    ))
            }
    }

    /**
     * Disposes every subscription and nulls its field, so nothing posts to this model after it is
     * cleared.
     */
    override fun onCleared() {
        log("Clear View Model: $this")
        allRecordingsDisposable?.let { DisposableHelper.dispose(it) }
        allRecordingsDisposable = null

        usageSummaryDisposable?.let { DisposableHelper.dispose(it) }
        usageSummaryDisposable = null

        downloadStatusSubscription?.dispose()
        downloadStatusSubscription = null

        recordingsChangeSubscription?.dispose()
        recordingsChangeSubscription = null

        recordingsRefreshDisposable?.dispose()
        recordingsRefreshDisposable = null

        movieRefreshDisposable?.let { DisposableHelper.dispose(it) }
        movieRefreshDisposable = null
    }

    data class RecordedData(val movies: List<ContentData>, val series: List<ContentData>, val shouldRefresh: Boolean)

    data class ScheduledData(val movies: List<ContentData>, val series: List<ContentData>, val individualEpisodes: List<ContentData>)

    data class DeletedData(val movies: List<ContentData>, val episodes: List<ContentData>)

    data class SavedData(val movies: List<ContentData>, val episodes: List<ContentData>)

    /**
     * retryAction is how the screen reruns refreshAllRecordings after a failure.
     */
    data class Error(val throwable: Throwable, val retryAction: DeferredRunnable)

    companion object {
        val TAG: String = "ManageRecordings"

        var lastRefreshTime: Long = 0

        fun log(msg: String) {
            AppLogger.getInstance().debug(TAG, msg)
        }
    }

}
