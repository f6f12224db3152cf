/*
 * Runs one of many small completion callbacks chosen by an integer. The constructor stores an
 * untyped target and a kind, and run() casts the target to the type that kind expects and then
 * performs that type's step. Those steps include finishing a sequencer task, counting down a
 * latch, tearing down a player, building a confirmation message, or filling a list on screen. The
 * cast depends only on kind, so pairing a kind with a target of another type throws
 * ClassCastException when run() is called. It implements RxJava's Action so it can be passed
 * wherever a completion callback is taken, and it holds no state beyond the two constructor
 * values.
 */
package app.dispatch4

import android.app.Activity
import android.media.AudioManager
import android.os.Build
import android.view.View

import app.pin.PinChallengeDialog
import app.fragments.MessageDialogFragment
import app.media.MediaSessionUtils
import app.picker.SelectionDialog
import app.player.PlaybackSession
import app.player2.AudioFocusHelper
import app.player2.BasePlayer as PlaybackHelper
import app.series.CombinedSeasonProvider
import app.series.SortComparator
import app.tv.filter.ContentItem as EpisodeItem
import app.playback5.ChannelChangeHelper
import app.screens.ScreenLoader
import app.screens.ScreenPresenter
import app.recording2.SettingsFragmentController as SeriesDetailFragment

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.extensions.AppExtensionRegistry
import com.symerex.client.connect.core.log.AppLogger as LogManager
import com.symerex.client.connect.core.log.event.alert.EmergencyAlertEvent
import com.symerex.client.connect.core.recording.RecordingActionBase as SeriesRecordingActionPresenter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsPresenter as SeriesOptionsController
import com.symerex.client.connect.core.sequencer.task.WaitingTask
import com.symerex.client.connect.core.sequencer.tasks.DeferredTask
import com.symerex.client.connect.core.sequencer.tasks.InitPersonalization as PersonalizationSyncTask
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.mobile.tablet.FeaturedFragment
import com.symerex.client.connect.tv.multiview.player.MultiViewPlaybackController as MultiviewPlayer
import com.symerex.client.util.StringUtils as CommonUtils
import com.symerex.client.vending.Refresher as VendingRefresher
import com.symerex.client.vending.VendingState

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action

import java.util.Collections
import java.util.concurrent.CountDownLatch

/**
 * kind selects the branch in run(). Any value other than 0 to 18, negative ones included, falls to
 * the else branch, which treats target as a SelectionDialog.
 */
class DispatchRunnable(val target: Any, val kind: Int) : Action {
    override fun run() {
        val target = target
        when (kind) {
            // Hands the result already stored on the updater to its listener; nothing is
            // recomputed here.
            0 -> { target as ScheduleUpdater; target.listener.onResult(target.result) }
            1 -> { target as PlaybackSession; target.completed = true }
            2 -> { LogManager.getInstance().logEvent(EmergencyAlertEvent()) }
            3 -> {
                target as PlaybackHelper
                LogManager.getInstance().log("g", "cleanPlayerOnStopped setting mPlaybackInstance null")
                // The playback instance is dropped and the surface released before the HDMI and
                // audio-focus helpers are torn down.
                target.playbackInstance = null
                target.releaseSurface()
                val hdmiListener = target.hdmiListener
                if (hdmiListener != null) {
                    val sdkInt = Build.VERSION.SDK_INT
                    val context = hdmiListener.context
                    // unregisterAudioDeviceCallback exists only from API 23 (M), so older devices
                    // skip it and only unregister the receiver.
                    if (sdkInt >= Build.VERSION_CODES.M && hdmiListener.audioDeviceCallback != null) {
                        val audioManager = context.getSystemService("audio") as AudioManager?
                        audioManager?.unregisterAudioDeviceCallback(hdmiListener.audioDeviceCallback)
                    }
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered; catching it keeps teardown going, and finally releases the
                    // listener in both cases.
                    try {
                        context.unregisterReceiver(hdmiListener)
                    } catch (e: IllegalArgumentException) {
                        // the receiver was not registered
                    } finally {
                        hdmiListener.release()
                    }
                    // Clearing the field makes a second run skip this whole block instead of
                    // unregistering twice.
                    target.hdmiListener = null
                }
                val audioFocusHelper = target.audioFocusHelper
                if (audioFocusHelper != null) {
                    val audioManager = audioFocusHelper.audioManager
                    audioManager?.abandonAudioFocus(audioFocusHelper)
                    // The media session is marked inactive only when the static manageMediaSession
                    // flag is set; audio focus is abandoned either way.
                    if (AudioFocusHelper.manageMediaSession) {
                        val mediaController = audioFocusHelper.mediaController
                        if (mediaController != null) {
                            MediaSessionUtils.setPlaybackActive(mediaController, false)
                        }
                    }
                    target.audioFocusHelper = null
                }
                target.isActive = false
                val listeners = target.listeners
                // Each registered listener is told once, and the list is then emptied, so a later
                // cleanup notifies no one unless listeners register again.
                for (listener in listeners) {
                    listener.onPlayerCleaned()
                }
                listeners.clear()
            }
            4 -> {
                target as VendingRefresher
                target.logger.info("Refresher: Successful Refresh of Offers and Subscriptions")
                // onRefreshed runs before refreshState becomes UPDATED, so it still sees the
                // previous state; refreshSubject is completed last, after the state has been set.
                target.onRefreshed?.run()
                val state = VendingState.RefreshState.UPDATED
                val vendingState = target.vendingState
                vendingState.refreshState = state
                target.refreshSubject?.onComplete()
            }
            5 -> {
                target as CombinedSeasonProvider
                // The existing seasons list is refilled in place, so anything holding a reference
                // to it sees the new contents.
                val items = target.seasons as ArrayList<Any?>
                items.clear()
                items.addAll(target.seriesProvider.getSeasons())
                // Merges recording seasons into series seasons, skipping equals-duplicates. For
                // example, series [A, B] and recordings [B, C] give [A, B, C] before sorting.
                // contains() is a linear scan for each added item.
                for (item in target.recordingProvider.getSeasons()) {
                    if (!items.contains(item)) {
                        items.add(item)
                    }
                }
                Collections.sort(items, SortComparator(2))
            }
            6 -> { target as ChannelChangeHelper; ChannelChangeHelper.startChannelChange(target) }
            7 -> { target as ScreenPresenter; ScreenLoader(target.host, target.config).load(false) }
            8 -> { target as Activity; AppExtensionRegistry.register(target) }
            9 -> {
                target as SeriesOptionsController
                // The action presenter is dismissed before any confirmation is built, and
                // complete(5, true) runs after whichever branch is taken.
                target.actionPresenter.dismiss()
                val options = target.seriesRecordingModel.currentOptions()
                val savedRule = options.savedRule
                // This first branch needs a saved rule whose extension differs from the current
                // non-zero extension. A zero extension or an unchanged one falls through to the
                // checks below.
                if (savedRule != null && options.rule.extensionSeconds != savedRule.extensionSeconds && options.rule.extensionSeconds != 0) {
                    val presenter = target.actionPresenter
                    val model = target.seriesRecordingModel
                    val currentOptions = model.currentOptions()
                    val channelList = currentOptions.channelList()
                    val keepAtMost = SeriesRecordingActionPresenter.keepAtMostText(model)
                    val keepLimited = currentOptions.isKeepLimited()
                    val strings = presenter.strings
                    val rule = currentOptions.rule
                    val message: String
                    // Only a keep-limited rule adds the {KEEP_AT_MOST} placeholder, and
                    // newEpisodesOnly picks between two string resources in each case.
                    if (keepLimited) {
                        val resId = if (rule.newEpisodesOnly) 2132017735 else 2132017732
                        // Integer division truncates, so 90 extension seconds become "1" and 30
                        // become "0".
                        val extension = (rule.extensionSeconds / 60).toString()
                        val map = HashMap<String, String>(4)
                        map["{SERIES_TITLE}"] = model.seriesTitle
                        map["{CHANNEL_LIST}"] = channelList
                        map["{EXTENSION_VALUE}"] = extension
                        map["{KEEP_AT_MOST}"] = keepAtMost
                        message = strings.getStringReplaced(resId, Collections.unmodifiableMap(map))
                    } else {
                        val resId = if (rule.newEpisodesOnly) 2132017736 else 2132017733
                        val extension = (rule.extensionSeconds / 60).toString()
                        message = strings.getStringReplaced(resId,
                                ImmutableMap.of("{SERIES_TITLE}", model.seriesTitle, "{CHANNEL_LIST}", channelList, "{EXTENSION_VALUE}", extension))
                    }
                    presenter.showConfirmation(message)
                } else if (savedRule != null && options.isKeepLimited()) {
                    val presenter = target.actionPresenter
                    val model = target.seriesRecordingModel
                    val map = ImmutableMap.withEntry(SeriesRecordingActionPresenter.keepAtMostText(model), "{KEEP_AT_MOST}")
                    val message = presenter.strings.getStringReplaced(2132018895, map)
                    presenter.showConfirmation(message)
                } else {
                    val presenter = target.actionPresenter
                    val model = target.seriesRecordingModel
                    val currentOptions = model.currentOptions()
                    val resId = if (currentOptions.rule.newEpisodesOnly) 2132018899 else 2132018901
                    val channelList = currentOptions.channelList()
                    val map = ImmutableMap.of("{SERIES_TITLE}", model.seriesTitle, "{CHANNEL_NAME}", channelList)
                    val message = presenter.strings.getStringReplaced(resId, map)
                    presenter.showConfirmation(message)
                }
                target.complete(5, true)
            }
            // Marks the waiting task complete so the sequencer can continue.
            10 -> { target as WaitingTask; target.taskComplete() }
            11 -> {
                target as PersonalizationSyncTask
                LogManager.getInstance().logFormat(target.tag, "Personalization Data Model synchronized")
                target.taskComplete()
            }
            12 -> { target as DeferredTask; target.taskComplete() }
            13 -> {
                target as MultiviewPlayer
                val callback = target.controllerCallback
                if (callback != null) {
                    // Unregisters only a callback that exists; a null media controller skips the
                    // call.
                    target.mediaController?.unregisterCallback(callback)
                }
            }
            // Releases one count, which unblocks any thread waiting on the latch once the count
            // reaches zero.
            14 -> { target as CountDownLatch; target.countDown() }
            15 -> {
                target as PinChallengeDialog
                target.hideProgress()
                // The saved orientation is restored only on tablets and only while the dialog
                // still has an owner activity.
                if (AppManager.isTablet() && target.ownerActivity != null) {
                    target.ownerActivity!!.requestedOrientation = target.savedOrientation
                }
                // Disposing the pending request stops its result from arriving after the dialog is
                // cancelled.
                val disposable = target.pendingRequest
                if (disposable != null) {
                    (disposable as Disposable).dispose()
                }
                // The owner receives (true, null) before cancel() is called.
                target.ownerDialog?.onResult(true, null)
                target.cancel()
            }
            16 -> {
                target as SeriesDetailFragment
                val model = target.seriesTask
                // The refreshed recordings are stored on the fragment first, and the adapter loop
                // below reads them back from that field.
                val episodes = model.refreshedRecordings
                val series = model.seriesContent
                LogManager.getInstance().contentInfo.updateSeriesData(series)
                target.progress.hide()
                target.progress.invalidate()
                target.episodes = episodes
                // When there are items, the adapter is rebuilt with one EpisodeItem per recording.
                // Otherwise it is cleared and the empty state is shown. updateEmptyState runs in
                // both cases.
                if (CommonUtils.hasItems(episodes)) {
                    target.episodeAdapter.clear()
                    for (data in target.episodes) {
                        target.episodeAdapter.add(EpisodeItem(data))
                    }
                } else {
                    target.episodeAdapter.clear()
                    target.showEmptyState(true)
                }
                target.updateEmptyState()
                target.progress.invalidate()
                // Resetting forceReload after a completed load means the next load is not forced
                // unless the flag is set again.
                target.forceReload = false
            }
            17 -> { target as FeaturedFragment; target.progressBar.visibility = View.GONE }
            18 -> { target as MessageDialogFragment; target.dismiss() }
            else -> {
                // presenter.bind receives viewHolder even when it is null. Progress is swapped for
                // content only when a view holder exists.
                target as SelectionDialog
                val lists = target.lists
                val selected = lists.selected
                val available = lists.available
                val holder = target.viewHolder
                val ownerActivity = target.ownerActivity
                target.presenter.bind(selected, available, holder, ownerActivity)
                val viewHolder = target.viewHolder
                if (viewHolder != null) {
                    viewHolder.progressView.visibility = View.GONE
                    viewHolder.contentView.visibility = View.VISIBLE
                }
            }
        }
    }
}
