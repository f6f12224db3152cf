/*
 * Builds deferred work chosen by an integer. get() casts the stored target to the type that kind
 * expects and returns a reactive source or a value for it. Kinds 0 to 2 return a Completable, a
 * Single and an Observable, and the else branch returns whatever the season repository's load call
 * returns. Any work done directly inside get(), such as the app-list query or the recording
 * filter, runs on whichever thread calls get(); the returned sources do nothing further until
 * subscribed.
 */
package app.dispatch4

import android.content.Intent
import android.os.Build
import android.os.Trace

import app.actions.DispatchAction
import app.launcher.AppEntry
import app.series.RecordingSeasonProvider
import app.seasons.SeasonViewModel

import com.symerex.client.connect.core.log.AppLogger as LogManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.tv.launcher.apps.LaunchItemsManager
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils as CommonUtils

import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Supplier

import java.util.Collections

class DispatchSupplier(val target: Any, val kind: Int) : Supplier<Any> {
    override fun get(): Any {
        val target = target
        return when (kind) {
            0 -> {
                target as ScheduleUpdater
                // A lastUpdateTime of 0 marks no previous update, so the query window starts 43200
                // before now.
                if (target.lastUpdateTime == 0L) {
                    target.lastUpdateTime = target.now - 43200L
                }
                // With pending items on devices below API 26 (O), a DispatchAction of kind 1 is
                // started on the main thread without waiting for it.
                if (target.pendingCount() > 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    val action = DispatchAction(target, 1)
                    io.reactivex.rxjava3.core.Completable.fromAction(action).subscribeOn(AndroidSchedulers.mainThread()).subscribe()
                }
                val list = ArrayList<Any>()
                val lastUpdateTime = target.lastUpdateTime
                val repository = target.repository
                val channels = Collections.singletonList(target.channelId)
                // Queries the one channel from lastUpdateTime onward, collects the results into a
                // single list and delivers it on the main thread. The consumer fills list, and
                // doFinally runs the finish handler on success, error or disposal.
                val observed = Observable.defer(ScheduleQuery(repository, channels, lastUpdateTime, 0)).toList()
                        .observeOn(AndroidSchedulers.mainThread())
                val itemsConsumer = ScheduleItemsConsumer(0, target, list)
                val withItems = observed.doOnSuccess(itemsConsumer)
                val finishHandler = ScheduleFinishHandler(0, target, list)
                val withFinish = withItems.doFinally(finishHandler)
                io.reactivex.rxjava3.core.Completable.fromSingle(withFinish)
            }
            1 -> {
                target as LaunchItemsManager
                // The app list is built once and then cached. If the query throws, appsLoaded
                // stays false and the next call tries again, while finally still closes the trace
                // section.
                if (!target.appsLoaded) {
                    Trace.beginSection("updateAppList")
                    try {
                        val list = target.packageManager
                                .queryIntentActivities(Intent("android.intent.action.MAIN")
                                        .addCategory("android.intent.category.LEANBACK_LAUNCHER"), 0)
                        // Each activity that handles MAIN with the LEANBACK_LAUNCHER category
                        // becomes an AppEntry carrying its last-open time. The set drops entries
                        // that are equal.
                        val set = HashSet<AppEntry>(list.size)
                        for (info in list) {
                            set.add(AppEntry(target, info, target.lastOpenTime(info)))
                        }
                        target.apps = set
                        target.appsLoaded = true
                    } finally {
                        Trace.endSection()
                    }
                }
                Single.just(target.apps)
            }
            2 -> {
                target as RecordingSeasonProvider
                val list = ArrayList<Recording>()
                // Only recordings that are recorded or still ongoing are kept. If none remain, an
                // empty Observable is returned and no series fetch is made.
                for (recording in target.recordingUtils.getRecordingsForSeries(target.seriesId)) {
                    if (RecordingUtils.isRecordedOrOngoing(recording)) {
                        list.add(recording)
                    }
                }
                val observable: Observable<*>
                if (CommonUtils.isEmpty(list)) {
                    observable = Observable.empty<Any>()
                } else {
                    observable = target.recordingManager.fetchRecordingSeries(list)
                }
                observable
            }
            else -> {
                target as SeasonViewModel
                val seasonId = target.repository.selectedSeasonId()
                LogManager.getInstance().logFormat("a", "Loading Initial set of episodes for season: $seasonId")
                // An empty season id loads all episodes; otherwise only the selected season's
                // episodes are loaded.
                if (CommonUtils.isEmptyString(seasonId)) target.repository.loadAllEpisodes() else target.repository.loadEpisodes(seasonId)
            }
        }
    }
}
