/*
 * Keeps a navigation menu current by calling the subclass's refreshMenuItems when the recording
 * quota changes, when the client config reports a change, or when a configured menu item's start
 * or end time passes. Quota and config subscriptions live in two fields, and each subscribe call
 * replaces them. Time-based refreshes are one-shot timers kept in disposableList. When a timer
 * fires, it refreshes the menu, schedules the next timer from the remaining future timestamps, and
 * then removes itself.
 */
package com.symerex.client.connect.core.menu

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.util.TimeUtils
import java.util.SortedSet
import java.util.concurrent.TimeUnit

abstract class MenuModel(val clientConfig: ClientConfig = AppManager.dependencies.getClientConfig(),
                         val recordingManager: RecordingManager = AppManager.dependencies.getRecordingManager()) {

    /**
     * Each subscribe call disposes the old subscription before storing the new one, so repeated
     * calls leave only one live handler.
     */
    var quotaChangeDisposable: Disposable? = null
    var configChangeDisposable: Disposable? = null
    /**
     * Pending time-based refresh timers; the list is only read or changed inside the synchronized
     * methods below.
     */
    private val disposableList = ArrayList<Disposable>()

    abstract fun refreshMenuItems()

    fun initSubscriber() {
        subscribeToRecordingQuotaChanges()
        subscribeToClientConfigChange()
        // Existing timers are cancelled before a new schedule is worked out, so calling
        // initSubscriber again does not stack a second timer chain.
        clearRefreshMenuDisposablesList()
        validateAndTriggerRefreshInterval()
    }

    fun subscribeToRecordingQuotaChanges() {
        quotaChangeDisposable?.dispose()
        // observeOn moves delivery to the io scheduler, so refreshMenuItems runs there.
        quotaChangeDisposable = recordingManager.recordingChanges
                .observeOn(Schedulers.io())
                .subscribe({ quotaChange ->
                    AppLogger.getInstance().debug(TAG, "Quota Change: $quotaChange")
                    refreshMenuItems()
                }, { err -> AppLogger.getInstance().error(TAG, "Error on quota change: $err") })
    }

    fun isDvrSupported(): Boolean {
        // DVR needs both the recordings feature flag and a quota type other than ZERO.
        val dvrEnabled: Boolean = FeatureFlags.enableRecordings && (recordingManager.quotaType != QuotaType.ZERO)
        AppLogger.getInstance().debug(TAG, "isDvrEnabled? $dvrEnabled")
        return dvrEnabled
    }

    fun subscribeToClientConfigChange() {
        configChangeDisposable?.dispose()
        configChangeDisposable = clientConfig.observeChanges()
                .subscribeOn(Schedulers.io())
                .subscribe({ configChanged ->
                    if (configChanged) {
                        // A false emission is ignored; only true triggers a rebuild.
                        AppLogger.getInstance().debug(TAG, "Client config changed, attempting to update menu")
                        refreshMenuItems()
                    }
                }, { err -> AppLogger.getInstance().error(TAG, "Error on config change: $err") })
    }

    private fun validateAndTriggerRefreshInterval() {
        val keys = getListOfMenuItemConfigs()
        val currentTime = TimeUtils.currentTimeSeconds()
        val timeStampSet = hashSetOf<Long>()
        AppLogger.getInstance().debug(TAG, "keys $keys")
        // Only timestamps strictly later than now are kept, and duplicates collapse in the set.
        // For example, at now 1000, start 500 and end 2000 leave just 2000.
        keys.forEach { it ->
            val startTime = clientConfig.getJsonObject(it).getLong(START_TIME)
            val endTime = clientConfig.getJsonObject(it).getLong(END_TIME)
            if (startTime > currentTime) {
                timeStampSet.add(startTime)
            }
            if (endTime > currentTime) {
                timeStampSet.add(endTime)
            }
        }

        // With no future timestamp, any pending timers are cancelled and nothing is scheduled.
        if (timeStampSet.isNullOrEmpty()) {
            AppLogger.getInstance().verbose(TAG,"No valid time stamps")
            clearRefreshMenuDisposablesList()
            return
        }

        val sortedTimeStampSet = timeStampSet.toSortedSet()

        // Only the earliest future timestamp decides. A timer starts when it is under
        // SKIP_DURATION_SECONDS (432000 s, five days) away.
        if (shouldStartMenuRefreshTimer(sortedTimeStampSet.first(),currentTime)) {
            startRefreshInterval(sortedTimeStampSet)
        } else {
            AppLogger.getInstance().info(TAG, "Menu Refresh interval is more than 5 days")
        }
    }

    private fun getListOfMenuItemConfigs(): List<String> {
        return listOf(WINTER_OLYMPIC_MENU_KEY)
    }

    private fun shouldStartMenuRefreshTimer(timeStamp: Long, currentTime: Long): Boolean {
        val duration = timeStamp - currentTime
        return duration < SKIP_DURATION_SECONDS
    }

    @Synchronized
    private fun startRefreshInterval(timeStampSet: SortedSet<Long>) {
        AppLogger.getInstance().debug(TAG, "Inside startRefreshInterval")
        var refreshInterval: Disposable? = null
        // The timer fires five seconds after the earliest timestamp; with earliest 2000 and now
        // 1000, period is 1005 seconds.
        val period = timeStampSet.first() + REFRESH_DELAY_SECONDS - TimeUtils.currentTimeSeconds()

        AppLogger.getInstance().debug(TAG, "period $period")
        // Observable.interval first emits after period seconds on RxJava's computation scheduler.
        // The callback then disposes its own subscription, so the interval acts as a one-shot
        // timer.
        refreshInterval = Observable.interval(period, TimeUnit.SECONDS).subscribe {
            AppLogger.getInstance().verbose(TAG,"Refreshing Menu Items")
            refreshMenuItems()
            // Rescheduling here moves on to the next timestamp: the one that just fired is now at
            // least five seconds in the past, so it is no longer in the future and gets dropped.
            validateAndTriggerRefreshInterval()
            removeDisposable(refreshInterval)
        }
        disposableList.add(refreshInterval)
    }

    @Synchronized
    private fun removeDisposable(disposable: Disposable?) {
        disposable?.dispose()
        disposable?.let { disposableList.remove(it) }
    }

    @Synchronized
    private fun clearRefreshMenuDisposablesList() {
        // Returns early when there is nothing to cancel; otherwise every timer is disposed and the
        // list is emptied.
        if (disposableList.isNullOrEmpty()) return

        disposableList.forEach {
            AppLogger.getInstance().info(TAG,"Disposing Refresh Menu Disposable")
            it.dispose()
        }
        disposableList.clear()
    }

    companion object {
        private const val TAG: String = "MenuModel"
        private const val SKIP_DURATION_SECONDS: Int = 5 * 24 * 60 * 60
        private const val REFRESH_DELAY_SECONDS = 5
        private const val START_TIME = "start_time"
        private const val END_TIME = "end_time"
        private const val WINTER_OLYMPIC_MENU_KEY = "winter_olympics_menu"
    }
}
