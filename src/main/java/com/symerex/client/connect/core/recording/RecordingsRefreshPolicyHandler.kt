package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.LifecycleTracker
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import com.symerex.client.connect.core.dr.DisasterRecoveryManager
import io.reactivex.rxjava3.core.Observable
import app.browse.DeferredRunnable
import app.browse.SwitchRunnable

import java.util.concurrent.TimeUnit

/**
 * Handles the refresh policy of the recordings, so that refresh requests only go out once the
 * configured time has passed.
 * @property recordingManager the manager of the recording data
 * @property connectivity tells whether a refresh can be done
 * @property clientConfig holds the refresh policy times
 * @property refreshPolicyEnabled whether the configured refresh policy time is used
 * @property loginController tells whether the user is logged in
 */
class RecordingsRefreshPolicyHandler(
    val recordingManager: RecordingManager,
    val connectivity: DisasterRecoveryManager,
    val clientConfig: ClientConfig, val refreshPolicyEnabled: Boolean,
    val loginController: LoginController
) {

    /** Compared with the current time to decide whether a refresh is due */
    var lastRefreshTime = 0L
    /**
     * Set by startPolling and disposed when the app goes to the background.
     */
    var pollingSubscription: Disposable? = null
    var refreshObserver: Disposable? = null
    var watchedSubscription: Disposable? = null
    /** True if the lifecycle marker changed between going to the background and coming back */
    var pendingRefresh = false
    /**
     * Must be declared before lastForegroundMarker, whose initializer reads it.
     */
    val lifecycle: LifecycleTracker = LifecycleTracker.getInstance()
    /** The lifecycle marker taken on the last background or foreground change */
    var lastForegroundMarker: String? = lifecycle.getSessionMarker()
    val refreshSubject: PublishSubject<Unit> = PublishSubject.create()

    /**
     * listen to quota changes on every [RecordingManager.recordingChanges]
     */
    val quotaListener = RecordingsQuotaChangeListener(this, 2)

    /**
     * Registers on construction, so every handler instance gets background and foreground
     * callbacks.
     */
    init {
        AppManager.getAppLifecycle()!!.addListener(RecordingsLifecycleListener(this))
    }

    /**
     * Declared after quotaListener because property initializers run in order, so the listener
     * already exists when subscribed.
     */
    var subscription: Disposable? = RecordingManager.recordingChanges.subscribe(quotaListener)

    /**
     * Refresh policy for recordings, to avoid firing too many queries to the backend
     *
     * @param tag passed on to the queued recording refresh
     * @param forceRefresh whether a recording refresh is queued as well
     */
    fun refreshIfStale(tag: String?, forceRefresh: Boolean): Completable {
        // With the policy enabled, the window is manage_recordings_refresh_policy_sec times 1000
        // ms, so 300 gives 300000 ms. Otherwise it is a fixed 60000 ms. Since lastRefreshTime
        // starts at 0, the first check is stale, and offline never refreshes.
        if ((if (refreshPolicyEnabled) TimeUtils.currentTimeMillis() - lastRefreshTime > clientConfig.getLong(
                "manage_recordings_refresh_policy_sec"
            ) * 1000 else TimeUtils.currentTimeMillis() - lastRefreshTime > 60000L) && !connectivity.isRecovering) {
            var refreshCompletable = recordingManager.programSource.load()
                .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable3())
                .subscribeOn(Schedulers.io())
            // forceRefresh merges in a queued recording refresh, so the result completes only when
            // both complete.
            if (forceRefresh) {
                refreshCompletable = refreshCompletable.mergeWith(
                    recordingManager.queueRecordingRefresh(tag)
                )
            }
            return refreshCompletable.doOnComplete(SwitchRunnable(this, 15))
        } else {
            AppLogger.getInstance().debug(REFRESH_TAG, "Refresh wasn't needed, returning complete")
            // When the data is fresh or the device is offline, an already completed Completable is
            // returned, so callers need no special case.
            return Completable.complete()
        }
    }

    /** Periodically refreshes the recordings if they are stale */
    fun startPolling() {
        // The first tick waits a full period, so polling never refreshes right away.
        // refreshIfStale still decides whether a request goes out.
        val period = clientConfig.getLong("recordings_refresh_policy_sec")
        pollingSubscription = Observable.interval(period, period, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.newThread())
            .subscribe(Consumer<Long> {
                // Polling passes forceRefresh false, so only the program source is refreshed.
                refreshIfStale(null, false).subscribeOn(Schedulers.io())
                    .subscribe(DeferredRunnable(this, 11), RecordingConsumers.REFRESH_POLICY_ERROR)
            }, PollingErrorLogger.instance)
    }

    /** Marks the recordings of the recently watched ids as watched and notifies [refreshSubject] */
    fun syncWatchedState() {
        watchedSubscription =
            AppManager.services.recentsClient.getRecentlyWatched().watchedIds()
                .flatMap(RecentIdsMapper(this, 1))
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<List<String?>> {
                    for (movieId in it) {
                        // Null ids and ids without a local recording are skipped.
                        if (movieId != null) {
                            val recording = RecordingUtils.getRecording(movieId)
                            if (recording != null) {
                                recording.is_watched = true
                                recordingManager.modifyLocalRecording(
                                    recording,
                                    "update",
                                    false
                                )
                            }
                        }
                    }
                    // Emits once per list of ids, even when no recording was changed.
                    refreshSubject.onNext(Unit)
                }, FetchErrorLogger.instance)
    }

    /**
     * Logs an error while polling to refresh recordings as a warning
     */
    class PollingErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            AppLogger.getInstance().warn(
                REFRESH_TAG,
                "Error while starting polling to refresh recordings " + t.message
            )
        }

        companion object {
            /**
             * The logger holds no state, so one shared instance serves every subscription.
             */
            val instance = PollingErrorLogger()
        }
    }

    /**
     * Logs an error of the recently watched fetch as a warning
     */
    class FetchErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            AppLogger.getInstance().warn(REFRESH_TAG, "Recent fetch failed with error: $t")
        }

        companion object {
            val instance = FetchErrorLogger()
        }
    }

    companion object {
        const val REFRESH_TAG = "RecordingsRefreshPolicyHandler"
    }

    /** Told each time the recordings were refreshed and their watched state synced ([refreshSubject]). */
    val updates: Observable<Unit>
        get() = refreshSubject

    /** Refreshes the recordings if they are stale, as a polling tick does; [updates] tells when done. */
    fun refresh() {
        refreshObserver?.dispose()
        refreshObserver = refreshIfStale(null, false).subscribeOn(Schedulers.io())
            .subscribe(DeferredRunnable(this, 11), RecordingConsumers.REFRESH_POLICY_ERROR)
    }

    /**
     * How long the recordings stay fresh, as [refreshIfStale] reads it from the client config:
     * "manage_recordings_refresh_policy_sec" while the refresh policy is enabled, else 60 s.
     */
    class RefreshPolicy(val staleAfterMillis: Long)

    /** Makes the [RefreshPolicy] from the current client config (the logout clean-up makes a fresh one). */
    inner class PolicyFactory {
        fun create(): RefreshPolicy = RefreshPolicy(
            if (refreshPolicyEnabled) clientConfig.getLong("manage_recordings_refresh_policy_sec") * 1000 else 60000L
        )
    }

    val policyFactory = PolicyFactory()

    /** The policy in force; AppLoginConfig's logout clean-up replaces it. */
    var policy: RefreshPolicy = policyFactory.create()
}
