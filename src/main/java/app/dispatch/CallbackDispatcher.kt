/*
 * Acts as one multi-purpose callback that plugs into RxJava operators, Completable creation and
 * several task and listener interfaces, where the integer id fixed at construction picks which
 * branch runs inside each method. Each branch casts target and the incoming values to the types it
 * expects, then calls back into target: refreshing views, saving recents, filling maps, merging
 * episode lists or filtering search results. Because id and target are only paired by the caller,
 * a mismatched pair fails with a ClassCastException when the callback fires, not at construction.
 * The subscribe, onComplete and onError methods ignore id entirely.
 */
package app.dispatch

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableOnSubscribe
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.schedulers.Schedulers
import ads.AdFragment
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.accessibility.AccessibilityManagerCompat
import androidx.media3.common.FlagSet
import androidx.media3.common.Player
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.core.view.WindowInsetsCompat
import androidx.media3.exoplayer.ExoPlaybackException
import audio.WavPlayback
import com.google.android.material.search.SearchView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.RecentsHelper
import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgChannelAdapter
import com.symerex.client.connect.core.epg.EpgFragment
import com.symerex.client.connect.core.log.RetaEvent as LogEvent
import com.symerex.client.connect.core.log.AppLogger as LogManager
import com.symerex.client.connect.core.login.IPChecker
import com.symerex.client.connect.core.login.tasks.LiteUXModeCheckTask
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.mobile.details.MovieDetailsActivity
import com.symerex.client.connect.mobile.epg.LiveFragment
import com.symerex.client.connect.mobile.home.RecyclerTabFragment
import com.symerex.client.connect.tv.hpt.model.AdDataModel
import com.symerex.client.connect.tv.hpt.ui.AdDataEvent
import com.symerex.client.connect.tv.live.LiveTvFragment
import com.symerex.client.rest.data.MediaData
import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.util.StringUtils
import conditions.ConditionHolder
import app.moviedetails2.MovieDetailsHolder
import app.cymevan.CymeVanModule
import tv.inline.ContentWrapper
import logging.LogEventSink
import media.MediaUrlErrorHandler
import app.media.MediaUrlBuilder as MediaUrlManager
import media.MediaUrlRefreshAction
import app.playback5.PlaybackControlsFragment
import app.ui2.ProgramSearchLoader
import rowcontrollers.RowController
import rowpresenters.RowPresenter
import rows.ContentListRow
import rows.ContentRow
import app.series.EpisodeLists
import app.sort.OrderComparator
import app.sort.SortComparator
import tasks.ErrorReportingTask
import tasks.Task
import tasks.TaskChain
import tasks.TaskResult
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * Shared callback implementation; [id] selects which behaviour runs against [target].
 */
@Suppress("UNCHECKED_CAST")
class CallbackDispatcher(@JvmField val target: Any?, @JvmField val id: Int) :
    Predicate<Any>,
    BiFunction<Any, Any, Any>,
    Consumer<Any>,
    Task.OnCompleteListener,
    RecordingResultCallback,
    CompletableOnSubscribe,
    ErrorReportingTask.ErrorListener {

    /**
     * Drops eventTime and delegates to the primary constructor, so instances built this way behave
     * exactly like ones built from target and id alone.
     */
    constructor(eventTime: AnalyticsListener.EventTime?, target: Any?, id: Int) : this(target, id)

    /**
     * Every id not listed, including unknown ones, reaches the else branch and forwards t as a log
     * event, so a wrong id surfaces as a cast failure rather than being skipped.
     */
    override fun accept(t: Any) {
        when (id) {
            6 -> {
                val manager = target as MediaUrlManager
                MediaUrlManager.log("Channel list updated... check if media urls need to be updated")
                // A refresh starts only when none is running, so repeated channel list updates do
                // not stack concurrent refreshes.
                if (!manager.isRefreshing()) {
                    // Re-resolve the media urls in the background.
                    val refresh: Completable =
                        Completable.defer(MediaUrlRefreshAction(manager, 0))
                    val scheduler: Scheduler = Schedulers.io()
                    // The deferred refresh runs on the io scheduler, and doFinally runs the action
                    // built with 1 whether the chain completes or fails.
                    val chain: Completable = refresh.subscribeOn(scheduler).doFinally(MediaUrlRefreshAction(manager, 1)).subscribeOn(scheduler)
                    // Completion goes to the action built with 2 and errors to
                    // MediaUrlErrorHandler, so a failed refresh does not reach RxJava's global
                    // error handler.
                    chain.subscribe(MediaUrlRefreshAction(manager, 2), MediaUrlErrorHandler(0))
                }
            }
            8 -> {
                // The value may be null and is passed to onPlaybackCompleted unchanged.
                val completed = t as Boolean?
                val player = target as WavPlayback
                // After the player is released the completion is dropped without logging.
                if (!player.isReleased) {
                    LogManager.getInstance().debug("d", "WAV file playback completed")
                    player.onPlaybackCompleted(completed)
                }
            }
            12 -> {
                val event = t as AdDataEvent
                val fragment = target as AdFragment
                // The event is shown first, then any pending refresh is torn down, so a newly
                // scheduled refresh starts from a cleared model in IDLE state.
                fragment.showAdData(event, true)
                val model = fragment.adDataModel
                val disposable = model.refreshDisposable
                // Only a live subscription is disposed, but the field is nulled in both cases.
                if (disposable != null && !disposable.isDisposed) {
                    model.refreshDisposable?.dispose()
                }
                model.refreshDisposable = null
                fragment.adDataModel.clear()
                val stateHolder = fragment.adDataModel.refreshStateHolder
                stateHolder.state = AdDataModel.ADRefreshState.IDLE
                // A new refresh is scheduled only when auto refresh is on and the payload passes
                // StringUtils.isValid; otherwise the model stays idle.
                if (fragment.autoRefreshEnabled && StringUtils.isValid(event.payload)) {
                    fragment.scheduleAdRefresh()
                }
            }
            13 -> {
                val items = t as List<Any?>?
                val activity: MovieDetailsActivity = (target as MovieDetailsHolder).activity
                // Progress is hidden even when the list is empty, in which case no row is added.
                activity.showProgress(false)
                if (StringUtils.isNotEmpty(items)) {
                    // The title comes from the localized strings, and the remaining text arguments
                    // are empty strings.
                    val row: ContentRow = ContentListRow(
                        AppManager.dependencies.getLocalizedStrings().getString(2132019109), "", "", items, ""
                    )
                    row.isHorizontal = true
                    row.source = activity.content
                    // The new row appears only after the controller is added and both the adapter
                    // notification and updateRows have run.
                    val controller = RowController(row, RowPresenter())
                    activity.rowControllers.add(controller)
                    activity.rowAdapter.notifyRowsChanged()
                    activity.updateRows()
                }
            }
            14 -> {
                val result = t as ContentWrapper
                val module = target as CymeVanModule
                val content = result.content()
                // When content is null the inline view is not injected; the anchor, if present, is
                // made clickable again and a toast is shown on its context.
                if (content != null) {
                    CymeVanModule.injectView(module, result)
                } else {
                    LogManager.getInstance().error("i", "Error while injecting inline: empty content data")
                    val view: View? = module.anchorView
                    if (view != null) {
                        view.isClickable = true
                        ToastHelper.show(view.context, AppManager.dependencies.getLocalizedStrings().getString(2132019047))
                    }
                }
            }
            16 -> {
                val error = t as Throwable
                // The target is cast to LiveFragment but used through its RecyclerTabFragment
                // type, whose loading view is hidden after the error is logged.
                val fragment: RecyclerTabFragment = target as LiveFragment
                LogManager.getInstance().error("LiveFragment", error.message)
                fragment.loadingView.hide()
            }
            17 -> {
                val callback = target as ProgramSearchLoader.BatchLoader
                LogManager.getInstance().debug("e", "Loading All Live Programs.")
                // The incoming value is ignored; each call asks the loader for one more batch.
                callback.loadNextBatch()
            }
            21 -> {
                val loaded = t as ContentData?
                val original = target as ContentData
                // The original item's provider id drives both the series media lookup and the
                // recent entry that is created.
                val providerId = original.providerId
                val recents = ArrayList<Any?>()
                var media: MediaData? = null
                // For example, if loaded has series data whose media list holds an item with the
                // original's provider id, the recent is built from loaded; a null loaded, missing
                // series data or no match builds it from original.
                if (loaded != null && StringUtils.allNotNull(arrayOf(loaded.seriesData))) {
                    val series = loaded.seriesData
                    // Look for a media entry of the same provider in the series.
                    if (StringUtils.allNotNull(arrayOf(series)) && StringUtils.isNotEmpty(series.media)) {
                        // The first media item with a matching provider id wins and the loop
                        // stops.
                        for (item in series.media) {
                            if (item.providerId == providerId) {
                                media = item
                                break
                            }
                        }
                    }
                    if (media != null) {
                        recents.add(RecentsHelper.createRecent(loaded, providerId))
                    } else {
                        recents.add(RecentsHelper.createRecent(original, providerId))
                    }
                } else {
                    recents.add(RecentsHelper.createRecent(original, providerId))
                }
                // The saved list always holds exactly one recent.
                RecentsHelper.saveRecents(recents)
            }
            24 -> {
                // Contents are collected into the target map keyed by id, so a repeated id
                // overwrites the earlier entry.
                val content = t as ContentData
                (target as HashMap<Any?, Any?>)[content.id] = content
            }
            25 -> {
                val error = t as Throwable
                val fragment = target as EpgFragment
                LogManager.getInstance().error("N", error.message)
                // The error is logged before the fragment shows its error state.
                fragment.showError()
            }
            // The string may be null and is forwarded to the listener unchanged.
            26 -> {
                (target as EpgChannelAdapter.ChannelListener).onChannel(t as String?)
            }
            else -> {
                (target as LogEventSink).onNext(t as LogEvent?)
            }
        }
    }

    /**
     * The code and itemId arguments are unused; id 10 reloads the guide only on success, while any
     * other id refreshes the controls view whether or not the call succeeded.
     */
    override fun onResult(code: Int, itemId: String?, success: Boolean) {
        when (id) {
            10 -> {
                val fragment = target as LiveTvFragment
                if (success) {
                    fragment.guideView.reload()
                }
            }
            else -> (target as PlaybackControlsFragment).controlsView.refresh()
        }
    }

    override fun subscribe(emitter: CompletableEmitter) {
        // How the Completable finishes depends entirely on what runCheck does with this emitter.
        IPChecker.runCheck(target as IPChecker, emitter)
    }

    /**
     * The chain is marked finished for any result, including null.
     */
    override fun onComplete(result: TaskResult?) {
        (target as TaskChain).isFinished = true
    }

    /**
     * Id 2 files each content into a per-channel list held in target; any other id merges two
     * EpisodeLists into a new one.
     */
    override fun apply(first: Any, second: Any): Any {
        when (id) {
            2 -> {
                val content = first as ContentData
                // Because the condition short-circuits, endLimit is unwrapped with !! only when a
                // list exists for the channel, and a null limit then throws.
                val endLimit = second as Long?
                val program = content.program
                val channelId = program.channel_id
                val list = (target as LinkedHashMap<Any?, Any?>)[channelId] as MutableList<Any?>?
                if (list != null && program.end_time <= endLimit!!) {
                    list.add(content)
                }
                // The content is returned unchanged whether or not it was filed.
                return content
            }
            else -> {
                val current = first as EpisodeLists
                val other = second as EpisodeLists
                val combined = ArrayList<ContentData>()
                // Current's playable episodes come first, so when two entries collide the one from
                // current is kept.
                combined.addAll(current.playableEpisodes)
                combined.addAll(other.playableEpisodes)
                // Keep one entry per series id, or per program id when there is no series.
                val merged = ArrayList<ContentData>()
                val seenSeriesIds = HashSet<String?>()
                val seenProgramIds = HashSet<String?>()
                for (data in combined) {
                    // The program id is the recording's program_id when a recording exists,
                    // otherwise the content id.
                    val seriesId = data.getSeriesId()
                    val recording = data.recording
                    val programId: String?
                    if (recording != null) {
                        programId = recording.program_id
                    } else {
                        programId = data.id
                    }
                    // An entry with a series id is deduplicated by series id alone: two episodes
                    // of series S with program ids a and b keep only the first, while entries with
                    // no series id and the same program id a keep one, and entries blank in both
                    // are dropped.
                    if (StringUtils.isNotBlank(seriesId)) {
                        if (!seenSeriesIds.contains(seriesId)) {
                            seenSeriesIds.add(seriesId)
                            merged.add(data)
                        }
                        continue
                    }
                    if (StringUtils.isNotBlank(programId) && !seenProgramIds.contains(programId)) {
                        seenProgramIds.add(programId)
                        merged.add(data)
                    }
                }
                // The merged list is ordered with SortComparator(0) before its ids are collected.
                Collections.sort(merged, SortComparator(0))
                // Secondary items that are not already part of the merged list.
                val remaining = ArrayList<ContentData>()
                val mergedIds = HashSet<String?>()
                val mergedSeriesIds = HashSet<String?>()
                // Upcoming items are checked against each merged item's own id, not the recording
                // program id used during deduplication.
                if (StringUtils.hasItems(merged)) {
                    for (data in merged) {
                        mergedIds.add(data.id)
                        if (StringUtils.isNotBlank(data.getSeriesId())) {
                            mergedSeriesIds.add(data.getSeriesId())
                        }
                    }
                }
                // Only current's upcoming episodes are carried over; other's upcoming list is not
                // read.
                for (data in current.upcomingEpisodes) {
                    // Only non-blank series ids are collected, so an upcoming item with a blank or
                    // null series id is filtered by its id alone.
                    if (!mergedIds.contains(data.id) && !mergedSeriesIds.contains(data.getSeriesId())) {
                        remaining.add(data)
                    }
                }
                Collections.sort(remaining, OrderComparator(0))
                // A new EpisodeLists is returned, and neither input list is modified.
                return EpisodeLists(merged, remaining)
            }
        }
    }

    override fun onError(type: ErrorType?) {
        // Forwards the error type to the task's handler, and id is ignored.
        LiteUXModeCheckTask.handleError(target as LiteUXModeCheckTask, type)
    }

    /**
     * Id 1 ignores t and reports the condition held by target; id 22 matches a tile whose name
     * equals the request's tile identifier, ignoring case; any other id checks search hits.
     */
    override fun test(t: Any): Boolean {
        when (id) {
            1 -> return (target as ConditionHolder).condition.isMet()
            22 -> return (t as AggregatorTileListResponse.Tiles).tile_name
                .equals((target as AggregatorRequest).getTileIdentifier(), ignoreCase = true)
            else -> {
                val details = t as SearchHitDetails
                val program = details.result.program
                var matches = false
                // A hit passes only when its program is non-null and recordable and its channel is
                // non-null; any missing part yields false.
                if (program != null) {
                    if (RecordingUtils.isRecordable(program) && details.result.channel != null) {
                        matches = true
                    }
                }
                return matches
            }
        }
    }
}
