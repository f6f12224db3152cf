/*
 * Runs a second set of small deferred actions, keyed by an integer kind and shaped as RxJava
 * Actions like DeferredRunnable, and adds a mutable enabled flag. run() casts target to the type
 * its kind needs, so a mismatched target throws ClassCastException. Several kinds only complete
 * sequencer tasks; others clear loading or pending flags, publish to subjects, restart polling,
 * stop playback or show toasts. Kind 0 passes work to DeferredRunnable kind 0, and any unlisted
 * kind hides a featured fragment's loading view.
 */
package app.browse

import app.action.ActionCallback
import app.constants.AppConstants
import pagedata.ContentLoadListener
import pagedata.ContentPresenter
import app.media.MediaUrlBuilder
import app.playback5.PlaybackSession
import app.player2.BasePlayer
import com.symerex.client.connect.core.recording.RecordingDialogCallbacks
import com.symerex.client.connect.mobile.recordings.RecordingsPresenterProvider
import app.series.SeriesContent
import android.content.Intent
import android.util.TimingLogger
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.DetailsByIdDataSource
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.lifecycle.AppStartupSequence
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginSteps as AppLoginConfigKt
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.core.recording.RecordingsRefreshPolicyHandler
import com.symerex.client.connect.core.recording.ProgressiveRecordingRepository
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsPresenter
import com.symerex.client.connect.core.sequencer.tasks.OttDeeplinkTask
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ImpressionTracker
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.tablet.FeaturedFragment
import com.symerex.client.connect.tv.settings.parental.PinChallengeFragment
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.util.DefaultOptions
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.ArrayList
import java.util.HashSet

/** Sets [SwitchRunnable.enabled] of the action, when there is one (kind 23 on PinChallengeFragment.retryAction). */
fun SwitchRunnable?.setEnabled(enabled: Boolean) {
    // A null receiver makes this a no-op, so callers need no null check.
    this?.enabled = enabled
}

/**
 * Kind 5 casts to a nullable type, and kind 5 and kind 12 are the only branches that can run with
 * a null target; every other cast throws on null.
 */
@Suppress("ALL")
class SwitchRunnable(val target: Any?, val kind: Int) : Action {

    /** Whether the action may be offered again (kind 23, the PIN challenge's retry, sets it back on). */
    var enabled = true

    /**
     * Each kind runs its work synchronously on the calling thread, except kind 0, which goes
     * through a Completable.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val row = target as PagedContentRow
                val action = DeferredRunnable(row, 0)
                // Completable.fromAction runs the dismiss when subscribe() is called; observeOn
                // moves only the completion signal to the main thread.
                val completable = Completable.fromAction(action)
                // subscribe() has no handlers, so an error from the dismiss goes to RxJavaPlugins'
                // global error handler.
                completable.observeOn(AndroidSchedulers.mainThread()).subscribe()
            }
            1 -> {
                val builder = target as MediaUrlBuilder
                val config: ClientConfig = AppManager.dependencies.getClientConfig()
                // The HashSet drops duplicate and blank hosts; for example, identical live and VOD
                // hosts plus a blank recording host give a set of one.
                val set = HashSet<String>(3)
                val liveHost = MediaUrlBuilder.getPlaybackHost(config, "LIVEHOST")
                val vodHost = MediaUrlBuilder.getPlaybackHost(config, "VODHOST")
                val recordingHost = MediaUrlBuilder.getPlaybackHost(config, "RECORDINGHOST")
                if (StringUtils.hasText(liveHost)) set.add(liveHost)
                if (StringUtils.hasText(vodHost)) set.add(vodHost)
                if (StringUtils.hasText(recordingHost)) set.add(recordingHost)
                // The directives are replaced as a whole, so they become an empty set when no host
                // is configured.
                builder.directives = set
            }
            2 -> {
                (target as StreamSessionManager).releaseSessions()
            }
            3 -> {
                val player = target as BasePlayer
                AppLogger.getLogger().log("BasePlayer", "HDMI is disconnected, send tvout error to player {}", player)
                // The player is always given the media error, but the lifecycle returns to
                // foreground only when the default options are disabled.
                player.onMediaError("HDMI disconnected", "", 2147549190L)
                if (!DefaultOptions.defaults.enabled) {
                    AppLifecycle.onForeground(AppManager.getAppLifecycle())
                }
            }
            4 -> {
                val callbacks = target as RecordingDialogCallbacks
                // Nothing happens without a context; with one, the toast is shown and a refresh
                // intent is broadcast, with a different action on FireTV.
                if (callbacks.context() != null) {
                    ToastHelper.show(callbacks.context(), AppManager.dependencies.getLocalizedStrings().getString(2132018775), ToastHelper.Duration.LONG)
                    val broadcastManager = LocalBroadcastManager.getInstance(callbacks.context())
                    val action = if (AppManager.isFireTV()) { "com.symerex.mobiconnect.REFRESH_ON_BLACKED_OUT_RECORDING_DELETED" } else { "com.symerex.mobiconnect.REFRESH_UI" }
                    broadcastManager.sendBroadcast(Intent(action))
                }
            }
            5 -> {
                // The nullable cast and the safe call let a null logger skip the split.
                val logger = target as TimingLogger?
                logger?.addSplit("stopped existing playback")
            }
            6 -> {
                val series = target as SeriesContent
                AppLogger.getLogger().debug("v", "Finished Loading Episode to resume: " + series.episodeContent)
            }
            7 -> {
                (target as PlaybackSession).presenter.stopPlayback()
            }
            8 -> {
                (target as DetailsByIdDataSource).loading = false
            }
            9 -> {
                val sequence = target as AppStartupSequence
                // The startup sequence goes back to not started and INITIALIZED, and its tracker's
                // "startup" span ends before the subject is completed.
                sequence.started = false
                val defaultValue = AppConstants.DEFAULT_VALUE
                sequence.sequenceTracker.end("startup")
                sequence.state = AppStartupSequence.SequenceState.INITIALIZED
                // Completing the old subject finishes everything that subscribed to the previous
                // stateObservable.
                sequence.startupSubject.onCompleted()
                // A fresh subject lets a later startup run complete again
                sequence.startupSubject = rx.subjects.PublishSubject.create()
                // The new stateObservable caches the new subject, so anyone who subscribes after
                // this point waits for the next completion.
                sequence.stateObservable = rx.Completable.fromObservable(sequence.startupSubject.cache())
            }
            10 -> {
                (target as SequencerTask).taskComplete()
            }
            11 -> {
                AppLoginConfigKt.runInitAndFetchProfilesStep(target as ProfileManager)
            }
            12 -> {
                AppLoginConfigKt.runStopPolling(target as app.di2.DependencyProvider)
            }
            13 -> {
                (target as ProfileAvatarManager).profileChanges.onNext(java.lang.Boolean.TRUE)
            }
            14 -> {
                (target as ProgressiveRecordingRepository.ProgressiveLoader).pauseController.done = true
            }
            15 -> {
                val handler = target as RecordingsRefreshPolicyHandler
                // The refresh time is recorded before polling restarts; the old polling
                // subscription, if any, is disposed so only the new one runs.
                handler.lastRefreshTime = TimeUtils.currentTimeMillis()
                handler.pollingSubscription?.dispose()
                handler.startPolling()
            }
            16 -> {
                val presenter = target as SeriesOptionsPresenter
                val actionPresenter = presenter.actionPresenter
                actionPresenter.release()
                val resultPresenter = presenter.actionPresenter
                val model = presenter.seriesRecordingModel
                val options: SeriesRecordingOptions = model.options
                val originalOptions = options.originalOptions
                // Channel data is looked up for each original channel id, and ids with no data are
                // skipped; if there are no original options or no ids, the list is empty.
                val channelIds = originalOptions?.channelIds
                val channels: List<ChannelData> = if (originalOptions != null && channelIds != null) {
                    val list = ArrayList<ChannelData>()
                    for (channelId in channelIds) {
                        val data = options.channelSelection.getChannelData(channelId)
                        if (data != null) list.add(data)
                    }
                    list
                } else {
                    emptyList()
                }
                val names = channels.map { data -> data.name }
                // For example, ids 1, 2 and 3, where 2 has no data, give the names of channels 1
                // and 3, joined with a comma.
                val channelList = StringUtils.join(",", names)
                val replacements = ImmutableMap.of("{SERIES_TITLE}", model.seriesName, "{CHANNEL_LIST}", channelList)
                // The series name and the channel list fill the two placeholders of the localized
                // template before the toast is shown.
                val message = resultPresenter.dictionary.formatWithReplacements(2132018902, replacements)
                resultPresenter.showToast(message)
                presenter.notifyResult(6, true)
            }
            // Kinds 17, 18 and 20 do the same thing, and kind 19 does it on an OttDeeplinkTask:
            // each only marks its task complete.
            17 -> {
                val task = target as SequencerTask
                task.taskComplete()
            }
            18 -> {
                val task = target as SequencerTask
                task.taskComplete()
            }
            19 -> {
                val task = target as OttDeeplinkTask
                task.taskComplete()
            }
            20 -> {
                val task = target as SequencerTask
                task.taskComplete()
            }
            21 -> {
                (target as ImpressionTracker).isPending = false
            }
            22 -> {
                (target as ActionCallback).run()
            }
            23 -> {
                val fragment = target as PinChallengeFragment
                // Re-enables the retry action if the fragment has one, then reports success to the
                // PIN controller if it is set.
                fragment.retryAction.setEnabled(true)
                fragment.pinController?.onSuccess()
            }
            24 -> {
                val presenter = target as ContentPresenter
                // The DispatchRunnable is run directly on this thread rather than scheduled.
                app.stats.DispatchRunnable(payload = presenter, taskId = 15).run()
            }
            // Asks the playback fragment to refresh its UI.
            25 -> {
                (target as MobilePlaybackFragment).refreshUi()
            }
            else -> {
                (target as FeaturedFragment).loadingView.visibility = View.GONE
            }
        }
    }
}
