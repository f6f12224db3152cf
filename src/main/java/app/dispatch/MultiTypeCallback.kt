/*
 * Routes many unrelated callback interfaces through one class: each instance stores an integer
 * type code and a target object, and each interface method casts the target, and its own
 * arguments, to the classes that code expects before running the matching body. accept, apply and
 * onErrorDismissed branch on type, while the other callbacks ignore it and assume one fixed target
 * class. The code and the target must agree, because every body begins with unchecked casts that
 * throw ClassCastException on a mismatch. Both fields are set once in a constructor and never
 * change, so one instance always runs the same body.
 */
package app.dispatch

import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate

import app.tv.details.ActionListener

import alert.AlertDialogBase as AlertDialogs
import alert.ErrorAlert

import android.content.ClipData
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.ContentInfoCompat
import androidx.media3.common.Player
import androidx.media3.common.util.ListenerSet
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.media3.common.Metadata
import androidx.media3.exoplayer.audio.DefaultAudioSink

import app.browse.BrowseBaseFragment

import app.seasons.SeasonItem

import com.google.common.collect.ImmutableList
import com.symerex.client.connect.core.Constants
import com.symerex.client.connect.core.BaseCoreActivity as ErrorAlertLogger
import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.MergedContentSource
import com.symerex.client.connect.core.epg.EpgSelection
import com.symerex.client.connect.core.log.AppLogger as Logger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.TokenStatusListener
import com.symerex.client.connect.core.login.tasks.ForegroundRestoreLoggedInStateTask
import com.symerex.client.connect.core.media.authorization.PlaybackException
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.HDMIListener
import com.symerex.client.connect.core.util.VidManager
import com.symerex.client.connect.mobile.vidselection.VidSelectionActivity
import com.symerex.client.connect.tv.UnrestrictedChannelPlayer
import com.symerex.client.connect.tv.live.TransitionOverlayLayout
import com.symerex.client.rest.data.Vid
import com.symerex.client.util.NetworkUtil
import com.symerex.client.util.StringUtils

import app.filter.GuideBasePresenter


import guide.GuideFragment

import notifications.NotificationsFragment

import pairing.ContentPair
import pairing.ContentPairMapper

import app.playback5.BackgroundPlaybackFragment
import app.playback5.PlaybackHelper
import app.playback5.PlaybackStarter

import player.PlayerController

import app.series.SeriesSeasonProvider
import app.series.ContentDataSource2
import app.content.ContentAvailability
import app.series.SortComparator

import app.media.PlaybackSession as MediaSessionHolder

import settings.VidSettings

import app.resources.LogHelper as StringResources

import widgets.WidgetFragment

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import androidx.media3.common.MediaItem

/**
 * Shared callback object; [type] selects which callback body runs and [target] is the object it works on.
 */
class MultiTypeCallback : Consumer<Any>, InputConnectionCompat.OnCommitContentListener, BiFunction<Any, Any, Any>, ActionListener,
    TransitionOverlayLayout.Listener, ListenerSet.Event<Any>, HDMIListener.Callback,
    ErrorAlert.ErrorListener, Predicate<Any>, AlertDialogs.ButtonListener, androidx.media3.exoplayer.drm.DrmSessionManagerProvider {

    /**
     * Selects the body within accept, apply and onErrorDismissed. Codes not matched there fall to
     * each method's else branch, so one value can mean different things in different methods.
     */
    val type: Int
    /**
     * Exposed as a plain Java field. Each body casts it to a different class: an activity,
     * fragment, presenter, id list, String or lambda.
     */
    @JvmField
    val target: Any?

    constructor(source: MergedContentSource, ids: ArrayList<*>) {
        // The MergedContentSource argument is not stored. Code 27 matches no branch in apply, so
        // apply reaches its else branch, where the ids list stored here sets the order of the
        // merged result.
        type = 27
        target = ids
    }

    /**
     * Each branch casts o to the value its stream emits and ends with return, so at most one body
     * runs per call.
     */
    override fun accept(o: Any) {
        // Stays 0 unless case 23 reads a playback state. A missing controller or state is
        // therefore treated like STATE_NONE, which allows a retry.
        var state = 0
        val owner = target
        when (type) {
            0 -> {
                val list = o as List<Vid>
                val activity = owner as VidSelectionActivity
                // Results are appended to whatever activity.vids already holds; nothing here
                // clears it, so a second delivery adds the same vids again.
                if (StringUtils.hasItems(list)) {
                    val includeAll: Boolean = true
                    StringResources.getString(2132018607)
                    if (includeAll.equals(null)) {
                        activity.vids.addAll(list)
                    } else {
                        // Only vids whose vid_status is exactly "live" are kept; any other status,
                        // including differently cased text, is dropped.
                        for (vid in list) {
                            if ("live" == vid.vid_status) {
                                activity.vids.add(vid)
                            }
                        }
                    }
                    // The list is checked again after filtering. For example, three vids that are
                    // all non-live leave it empty, so the message is shown instead of the list.
                    if (StringUtils.hasItems(activity.vids)) {
                        // 8 is View.GONE, which hides the progress bar once there is content to
                        // show.
                        activity.progressBar.setVisibility(8)
                        val vids = activity.vids as ArrayList<Vid>
                        val listener = activity.retryListener
                        // The adapter shares the activity's list instance, so later changes to
                        // activity.vids are seen by the adapter.
                        val adapter = VidAdapter()
                        adapter.vids = vids
                        adapter.listener = listener
                        VidSettings.getInstance()
                        val selectedName = VidSettings.getSelectedVidName()
                        adapter.selectedName = selectedName
                        for (vid in vids) {
                            if (StringUtils.hasText(selectedName) && vid.display_name.equals(selectedName)) {
                                vids.indexOf(vid)
                                break
                            }
                        }
                        activity.vidList.setAdapter(adapter)
                        // indexOf compares with equals and returns -1 when the selected vid is
                        // absent or null, in which case the list keeps its current scroll
                        // position.
                        val selectedIndex = activity.vids.indexOf(VidManager.getInstance().getSelectedVid())
                        if (selectedIndex != -1) {
                            activity.vidList.scrollToPosition(selectedIndex)
                        }
                        return
                    }
                    activity.showMessage()
                } else {
                    activity.showMessage()
                }
                return
            }
            1 -> {
                val error = o as Throwable
                val fragment = owner as BrowseBaseFragment
                Logger.getInstance().error("c", "Error occurs during loadData() : {}", error)
                // The loading indicator is hidden before the error view is shown, so the two never
                // appear at the same time.
                fragment.setLoadingVisible(false)
                Logger.getInstance().debug(
                    "NET003DEBUG",
                    "error occurred during loadData (BrowseBaseFragment): {} - network available: {}",
                    error,
                    NetworkUtil.isNetworkAvailable(fragment.getContext())
                )
                fragment.showLoadError(error)
                return
            }
            5 -> {
                val selection = o as EpgSelection
                val fragment = owner as GuideFragment
                // The selection is handled first, then its item is shown, and only then is it
                // stored as selectedItem.
                fragment.onSelection(selection)
                fragment.showItem(selection.item)
                fragment.selectedItem = selection.item
                return
            }
            8 -> {
                (owner as NotificationsFragment).badge.update(1, 1)
                return
            }
            11 -> {
                (owner as WidgetFragment).refreshUI(null)
                return
            }
            13 -> {
                val error = o as Throwable
                // Here the target is the stream session action, a String used only as the second
                // log argument.
                Logger.getInstance().error("SymerexStreamSession", "got error \"{}\" posting stream session action {}", error, owner as String?)
                return
            }
            17 -> {
                val data = o as ContentData
                val splitter = owner as ContentDataSource2
                // Partitions each emitted item: it goes to exactly one of the two lists, depending
                // on ContentAvailability.
                if (ContentAvailability.isAvailable(data)) {
                    splitter.availableItems.add(data)
                } else {
                    splitter.otherItems.add(data)
                }
                return
            }
            22 -> {
                val error = o as Throwable
                (owner as UnrestrictedChannelPlayer).presenter.onPlaybackError()
                Logger.getInstance().error("B", "Failed to play unrestricted channel with error: " + error)
                return
            }
            23 -> {
                val error = o as Throwable
                val starter = owner as PlaybackStarter
                Logger.getInstance().error("S", "Error while trying to start playback {}", error.cause)
                // A retry is considered only for a PlaybackException with code 14; every other
                // error is just logged.
                if (error is PlaybackException && error.getErrorCode() == 14) {
                    val controller: MediaControllerCompat? = MediaSessionHolder.getInstance().mediaController
                    if (controller != null) {
                        val compat: PlaybackStateCompat? = controller.playbackState
                        if (compat != null) {
                            state = compat.state
                        }
                    }
                    // 0 and 1 are PlaybackStateCompat STATE_NONE and STATE_STOPPED. For example,
                    // code 14 with no controller leaves state at 0 and retries, while code 14 with
                    // state 3 (playing) does nothing.
                    if (state == 0 || state == 1) {
                        // Buffered log output is flushed before the retry starts.
                        Logger.getInstance().flush()
                        starter.retry(true)
                    }
                }
                return
            }
            else -> {
                (owner as ContentDataSource<*>).loadedCount++
                return
            }
        }
    }

    /**
     * Returns the controller's single DRM session manager for every media item; the item is not
     * inspected.
     */
    override fun get(item: MediaItem): androidx.media3.exoplayer.drm.DrmSessionManager {
        return (target as PlayerController).drmSessionManager
    }

    override fun onHdmiStateChanged() {
        val fragment = target as BackgroundPlaybackFragment
        // Requires hdmiListener to be non-null here and below, since !! throws otherwise.
        Logger.getInstance().debug("BackgroundPlaybackFragment", "received tvout event= " + fragment.hdmiListener!!.isHdmiConnected())
        val controller: MediaControllerCompat? = fragment.mediaController
        if (controller != null) {
            // Without a playback state, there is nothing to recover.
            val compat: PlaybackStateCompat = controller.playbackState ?: return
            val extras: BaseBundle? = compat.extras
            // Without extras, the code is 0, which never matches the check below.
            val errorCode = if (extras != null) extras.getLong("ERRORCODE") else 0L
            // Restarts only when all three hold: the state is 7 (STATE_ERROR), the stored error
            // code matches, and HDMI is connected at the time of the event.
            if (compat.state == 7 && errorCode == 2147549190L && fragment.hdmiListener!!.isHdmiConnected()) {
                Logger.getInstance().debug("BackgroundPlaybackFragment", "TV reconnected, restart playback.")
                PlaybackHelper(fragment.navigator, fragment.mainController).restartPlayback(true)
            }
        }
    }

    /**
     * Action ids 1, 2 and 3 map to click, details and reset; any other id is ignored.
     */
    override fun onAction(action: androidx.leanback.widget.Action, data: ContentData?, selected: Boolean) {
        val handler = target as GuideBasePresenter
        val actionId = action.id
        if (actionId == 1L) {
            handler.onContentClicked(data)
        } else if (actionId == 2L) {
            handler.showContentDetails(data)
        } else if (actionId == 3L) {
            handler.onReset()
        }
    }

    override fun onCommitContent(info: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        val sdkInt = Build.VERSION.SDK_INT
        var handled = false
        var bundle = opts
        // Bit 1 of flags is the grant-read-URI-permission flag. The permission is requested only
        // on API 25 and later.
        if (sdkInt >= 25 && (flags and 1) != 0) {
            try {
                info.requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                // If the permission request fails, the content is not delivered and false is
                // returned.
                return handled
            }
            val parcelable = info.unwrap() as Parcelable
            if (bundle == null) {
                bundle = Bundle()
            } else {
                // The caller's bundle is copied, so adding the extra below does not change opts.
                bundle = Bundle(bundle)
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val description = info.description
        val clip = ClipData(description, ClipData.Item(info.contentUri))
        // The builder uses the same clip and source value 2 on every API level.
        val builder = ContentInfoCompat.Builder(clip, 2)
        builder.setLinkUri(info.linkUri)
        builder.setExtras(bundle)
        val content = builder.build()
        // performReceiveContent returns the part the view did not consume. Null means everything
        // was consumed, so the commit counts as handled.
        if (ViewCompat.performReceiveContent(target as AppCompatEditText, content) == null) {
            handled = true
        }
        return handled
    }

    override fun onButtonClick(status: Int) {
        // Forwards the dialog button status, together with the stored lambda, to the login state
        // handler.
        ForegroundRestoreLoggedInStateTask.onLoginStateResult(target as (Boolean) -> Unit, status)
    }

    override fun apply(left: Any, right: Any): Any {
        when (type) {
            4 -> {
                val first = left as ContentData
                val second = right as ContentData
                val mapper = target as ContentPairMapper
                val pair = ContentPair()
                pair.id = mapper.source.id
                pair.second = second
                pair.first = first
                // The tracker is updated only when the second item has a vod and the first has a
                // series.
                if (second.vod != null && first.series != null) {
                    Logger.getInstance().tracker.update(second.vod, first.series)
                }
                return pair
            }
            16 -> {
                val extra = left as List<SeasonItem>
                val base = right as List<SeasonItem>
                // Mutates the provider's own seasons list and returns that same instance. Nothing
                // is cleared, so repeated calls keep adding base entries.
                val entries = (target as SeriesSeasonProvider).seasons as ArrayList<SeasonItem>
                entries.addAll(base)
                // Extra seasons are added only when not already present by equals. For example,
                // base [S1,S2] and extra [S2,S3] give [S1,S2,S3] before sorting.
                for (entry in extra) {
                    if (!entries.contains(entry)) {
                        entries.add(entry)
                    }
                }
                Collections.sort(entries, SortComparator(2))
                return entries
            }
            else -> {
                val first = left as List<ContentData>
                val second = right as List<ContentData>
                // Plain concatenation: if either list is empty, this is returned without
                // reordering.
                val merged = ArrayList<ContentData>(first)
                merged.addAll(second)
                if (!StringUtils.isEmpty(first) && !StringUtils.isEmpty(second)) {
                    // Index by root id, then rebuild the list in the order of the ids held in target
                    val byRootId = HashMap<String?, ContentData>()
                    for (data in merged) {
                        if ("series".equals(data.refType, ignoreCase = true)) {
                            // Series items are keyed by their seriesData root id and other items
                            // by metadataRootId. A later item with the same key overwrites an
                            // earlier one, so on duplicates the second list wins.
                            byRootId[data.seriesData?.metadata_root_id] = data
                            continue
                        }
                        byRootId[data.metadataRootId] = data
                    }
                    merged.clear()
                    // Ids with no matching item are skipped, items whose key is not among the ids
                    // are dropped, and repeated ids repeat the item. For example, first [A with id
                    // "1"], second [B with id "2"] and ids ["2","1","9"] give [B, A].
                    for (id in target as ArrayList<String?>) {
                        val data = byRootId[id]
                        if (data != null) {
                            merged.add(data)
                        }
                    }
                }
                return merged
            }
        }
    }

    override fun onErrorDismissed(errorType: ErrorType) {
        when (type) {
            // Code 24 only logs the dismissed alert under the target's tag; every other code hands
            // it to the login controller.
            24 -> {
                val alertLogger = target as ErrorAlertLogger
                val logger = Logger.getInstance()
                val message = "Error Alert received: $errorType"
                // An empty argument array, so the message is logged as already formatted.
                val args = arrayOfNulls<Any>(0)
                logger.error(alertLogger.tag, message, *args)
                return
            }
            else -> {
                TokenStatusListener.handleErrorAlert(target as LoginController, errorType)
                return
            }
        }
    }

    /**
     * Delivers the stored Metadata to each listener. The when has only an else branch, so type
     * does not matter here.
     */
    override fun invoke(o: Any) {
        val kind = type
        val listener = o as Player.Listener
        when (kind) {
            else -> {
                listener.onMetadata(target as Metadata)
                return
            }
        }
    }

    override fun test(o: Any): Boolean {
        val tiles = o as AggregatorTileListResponse.Tiles
        // && binds tighter than ||, so a TILE_LIST request accepts every tile. Otherwise a tile
        // passes only if it is not named "Marketing Tiles" and has items; for example, an empty
        // tile in another request type is filtered out.
        return (target as AggregatorRequest).getRequestType() == Constants.AggregatorRequestType.TILE_LIST
                || !tiles.tile_name.equals("Marketing Tiles") && StringUtils.hasItems(tiles.tile_items)
    }

    /**
     * The general constructor, where the caller pairs a code with the target that code's body
     * expects.
     */
    constructor(target: Any?, type: Int) {
        this.type = type
        this.target = target
    }
}
