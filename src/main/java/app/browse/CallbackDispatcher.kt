/*
 * CallbackDispatcher packs many unrelated listener roles into one object: it implements several
 * RxJava, Leanback, alert-dialog, accessibility and ad-preload callback interfaces. Each override
 * casts the stored target to the type its role expects and acts on it. accept(Any), onButtonClick
 * and onResult branch on kind to pick among several behaviours, while the other overrides ignore
 * kind. No state is kept besides target and kind, so whoever builds one must pair them correctly:
 * a mismatched pair only fails, with a ClassCastException, when the callback fires.
 */
package app.browse

import android.view.accessibility.AccessibilityManager.TouchExplorationStateChangeListener as TouchExplorationListener
import androidx.media3.common.util.ListenerSet
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import ads.NoOpVideoAdPlayer
import alert.AlertDialogBase
import alert.AlertPresenter
import alert.ErrorAlert
import alert.MobiAlertDialog
import android.content.DialogInterface
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.Action
import app.content.ContentAvailability
import app.details.DetailsFragment
import app.details.InfoOverlayFragment
import app.playback5.ChannelItemPresenter
import app.playback5.BackgroundPlaybackFragment
import app.playback5.StandbyFragment
import app.dispatch2.AdPreloader
import app.dispatch2.AdPreloadEmitter as SuccessCallback
import app.dispatch4.CatchupPresenter
import app.dispatch4.EpgGuideFragment
import app.media.session3.PlaybackSession
import app.movies.MovieRecordingDetailsFragment
import app.pcd.tv.PcdTvFragment
import app.performance.PerformanceTask
import app.playback.PlaybackSessionModel
import app.screens.PlaybackBaseFragment
import app.series.RecordingAwareEpisodeSource
import app.series.RecordingSeasonProvider
import app.series.SeriesSeasonProvider
import app.series.SharedAssetEpisodeSource
import app.tv.details.ActionListener
import kotlin.jvm.functions.Function0 as Callback2
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.material.search.SearchBar
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.RecentsHelper
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.login.tasks.SuspendAccountCheckTask
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.sequencer.tasks.AdDisplayContainerAdapter
import com.symerex.client.connect.core.sequencer.tasks.DeviceRegistration
import com.symerex.client.connect.core.sequencer.tasks.PreInitImaSdkTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.connect.mobile.epg.LiveFragment
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Action as RxAction
import io.reactivex.rxjava3.functions.BiConsumer as Consumer2
import navigation.ContentNavigator
import navigation.PlaybackRequest
import postroll.PostrollModel

/**
 * Shared callback object; [kind] selects which behaviour runs for [target].
 */
class CallbackDispatcher(
    @JvmField
    val target: Any?,
    val kind: Int,
) : io.reactivex.rxjava3.functions.Consumer<Any>, BaseOnItemViewClickedListener<Any>, ActionListener, AlertDialogBase.ResultListener,
    TouchExplorationListener, AlertDialogBase.ButtonListener, io.reactivex.rxjava3.functions.Predicate<Any>,
    Consumer2<Any, Any>, ErrorAlert.ErrorListener, AlertDialogBase.ActionListener, AdPreloader {
    /**
     * Runs whatever kind is; target must be a DeviceRegistration.
     */
    override fun onAction() {
        (target as DeviceRegistration).handleSequenceType()
    }

    override fun onItemClicked(
        viewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Any?,
    ) {
        // Both casts run before the item check, so a non-Row row or a non-EpgGuideFragment target
        // throws even for items that would be ignored; a null row is accepted.
        val listRow = row as Row?
        val fragment = target as EpgGuideFragment
        // Only ContentData items are handled; clicks on any other item type do nothing.
        if (item is ContentData) {
            AppLogger.getInstance().debug("c", "view clicked item == {} ", item)
            val channelRow = rowViewHolder as CatchupPresenter.ViewHolder
            // The grid's selected position is stored on the fragment before the click is
            // dispatched, so it is already set when onContentClicked runs.
            fragment.selectedPosition = channelRow.gridView.getSelectedPosition()
            val clickHandler = fragment.contentClickHandler
            // A null viewHolder throws here for content items.
            val view = viewHolder!!.view
            clickHandler.onContentClicked(channelRow.row, item, view)
            // The tile logger gets the clicked row's index in the fragment's rows adapter, the
            // item and the "guide" source label.
            AppLogger.getInstance().tileLogger.updateTileInfo(fragment.rowsAdapter.indexOf(listRow), item, "guide")
            AppLogger.getInstance().contentInfo.fillTileSelectedContentInfo(item)
            // The referrer fields are written after fillTileSelectedContentInfo, so these EPG
            // values are the last ones written.
            AppLogger.getInstance().contentInfo.ReferrerCategory =
                ContentInfo.ReferrerCategoryType.CATCHUP_EPG.getValue()
            AppLogger.getInstance().contentInfo.ReferrerModuleID = "No Module (EPG)"
        }
    }

    /**
     * Pair callback: t must be PCDCarouselData and u a boxed Int; a null or non-Int u throws on
     * the cast.
     */
    override fun accept(t: Any, u: Any) {
        val dataList = t as PCDCarouselData
        val position = u as Int
        (target as PcdTvFragment).refreshCarousel(dataList, position)
    }

    /**
     * Builds an IMA display container, settings and ads loader from the SDK factory, then releases
     * the loader straight away, so no loader outlives this call.
     */
    override fun preloadAdsSdk(successCallback: SuccessCallback) {
        val task = target as PreInitImaSdkTask
        val sdkFactory = ImaSdkFactory.getInstance()
        val context = task.context
        // The container wraps the task's context in an AdDisplayContainerAdapter and uses a
        // NoOpVideoAdPlayer, so no real video surface is involved.
        val container = ImaSdkFactory.createAdDisplayContainer(
            AdDisplayContainerAdapter(context), NoOpVideoAdPlayer()
        )
        val settings = sdkFactory.createImaSdkSettings()
        val adsLoader = sdkFactory.createAdsLoader(task.context, settings, container)
        adsLoader.release()
    }

    /**
     * Action id 1 starts playback, 2 opens the info overlay and 3 rebinds the details rows; any
     * other id does nothing. A null data throws on the !! even for ids that don't use it.
     */
    override fun onAction(action: Action, data: ContentData?, positive: Boolean) {
        val item = data!!
        val detailsFragment = target as DetailsFragment
        val actionId = action.id
        if (actionId == 1L) {
            var mDetailsContent = item
            // For a "recording" refType (case-insensitive), the stored recording with the same id
            // replaces the item; if none is found, the original item is played.
            if ("recording".equals(item.refType, ignoreCase = true)) {
                val recording = RecordingUtils.getRecording(item.id)
                if (recording != null) mDetailsContent = ContentDataMapper.fromRecording(
                    recording, null, false
                )
            }
            // The restricted check uses the original item, not the recording-mapped one. For
            // example, a shared_ref item navigates with restricted = true; an unrestricted "vod"
            // item goes with restricted = false.
            if (item.isRestricted() || "shared_ref".equals(item.refType, ignoreCase = true)) {
                val browseController = detailsFragment.uiInterface
                val tvController = detailsFragment.controlsInterface
                val playbackRequest = PlaybackRequest(mDetailsContent)
                playbackRequest.restricted = true
                // fromUser carries the listener's positive flag through to navigation.
                playbackRequest.fromUser = positive
                ContentNavigator.navigate(playbackRequest, browseController, tvController)
            } else {
                val browseController = detailsFragment.uiInterface
                val tvController = detailsFragment.controlsInterface
                val playbackRequest = PlaybackRequest(mDetailsContent)
                playbackRequest.restricted = false
                playbackRequest.fromUser = positive
                ContentNavigator.navigate(playbackRequest, browseController, tvController)
            }
        } else if (actionId == 2L) {
            val infoOverlayFragment = InfoOverlayFragment()
            // resolveContent gets the original item, not a recording substitute.
            infoOverlayFragment.contentData2 = detailsFragment.resolveContent(item)
            // Throws if the fragment has no uiInterface.
            detailsFragment.uiInterface!!.showOverlay(infoOverlayFragment)
        } else if (actionId == 3L) {
            // The range 0 to size() covers every row, so with four items positions 0 to 3 are all
            // reported changed and rebound.
            val detailsAdapter = detailsFragment.detailsAdapter as androidx.leanback.widget.ArrayObjectAdapter
            detailsAdapter.notifyArrayItemRangeChanged(
                0, detailsAdapter.size()
            )
        }
    }

    /**
     * Kind 5 only marks the AlertPresenter as shown; every other kind expects an EpgDmaSwitch
     * target and updates DMA flags in preferences.
     */
    override fun onResult(dialog: MobiAlertDialog) {
        when (this.kind) {
            5 -> {
                (target as AlertPresenter).shown = true
            }
            else -> {
                val appPreferences = AppPreferences.getInstance()
                val currentDmaSwitch = target as EpgDmaManager.EpgDmaSwitch
                // IM_TO_OOM only clears the toast flag; switch values other than the two checked
                // here write nothing.
                if (EpgDmaManager.EpgDmaSwitch.IM_TO_OOM == currentDmaSwitch) {
                    val editor = appPreferences.editor
                    editor.putBoolean("IS_IN_HOME_DMA_TOAST_SHOWN", false)
                    editor.apply()
                } else if (EpgDmaManager.EpgDmaSwitch.OOM_TO_IM == currentDmaSwitch) {
                    // OOM_TO_IM marks both the alert and the toast as shown and then records which
                    // DMA the alert was shown for.
                    val editor = appPreferences.editor
                    editor.putBoolean("IS_IN_HOME_DMA_ALERT_SHOWN", true)
                    editor.apply()
                    val toastEditor = appPreferences.editor
                    toastEditor.putBoolean("IS_IN_HOME_DMA_TOAST_SHOWN", true)
                    toastEditor.apply()
                    val currentDma = AppManager.dependencies.getDmaProvider().getCurrentDma()
                    // When the provider has no current DMA, LAST_ALERT_SHOWN_DMA keeps its earlier
                    // value.
                    if (StringUtils.hasValue(currentDma)) {
                        val dmaEditor = appPreferences.editor
                        dmaEditor.putString("LAST_ALERT_SHOWN_DMA", currentDma)
                        dmaEditor.apply()
                    }
                }
            }
        }
    }

    override fun onButtonClick(which: Int) {
        when (this.kind) {
            11 -> {
                val fragment = this.target as MovieRecordingDetailsFragment
                // Only the positive button re-enables the controller; other buttons leave it as it
                // is, and a null uiInterface is skipped.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    val mobiBrowseController = fragment.uiInterface
                    if (mobiBrowseController != null) {
                        mobiBrowseController.setEnabled(true)
                    }
                }
            }
            // Unlike kind 11, any button re-enables the activity, as long as it is not null.
            23 -> {
                val browseController = (this.target as ChannelItemPresenter).activity
                if (browseController != null) {
                    browseController.setEnabled(true)
                }
            }
            25 -> {
                // Cast with a star projection because only invoke() is needed; the return value is
                // discarded.
                val onConfirm = this.target as Callback2<*>
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    onConfirm.invoke()
                }
            }
            else -> {
                // Any kind not listed expects an RxJava Action; exceptions thrown by run()
                // propagate to whoever dispatched the button click.
                val positiveButtonCallback = this.target as RxAction
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    positiveButtonCallback.run()
                }
            }
        }
    }

    /**
     * Hands the dismissal to the task's static handler together with the error type.
     */
    override fun onErrorDismissed(errorType: ErrorType) {
        SuspendAccountCheckTask.handleErrorDismissed(
            (target as SuspendAccountCheckTask), errorType
        )
    }

    /**
     * Touch-exploration state drives the SearchBar directly: true when exploration turns on, false
     * when it turns off.
     */
    override fun onTouchExplorationStateChanged(isEnabled: Boolean) {
        (target as SearchBar).isFocusableInTouchMode = isEnabled
    }

    /**
     * Keeps at most two programs per channel, and the second only if its recording status differs
     * from the first. For channel 7: A (recorded) passes and is stored; B (recorded) is rejected;
     * C (not recorded) passes, giving [A, C]; D is then rejected because the list has two entries.
     * The shared map is mutated, so testing the same items again gives different results until it
     * is cleared.
     */
    override fun test(item: Any): Boolean {
        val data = item as ContentData
        val source = target as SharedAssetEpisodeSource
        val program = data.program
        @Suppress("UNCHECKED_CAST")
        val programsByChannel = source.programsBySeason as HashMap<Any?, Any?>
        val containsKey = programsByChannel.containsKey(program.channel_id)
        var result = true
        if (containsKey) {
            // With a single stored program, the new one is compared by recording status only.
            if ((programsByChannel[program.channel_id] as List<*>).size < 2) {
                val firstProgram = (programsByChannel[program.channel_id] as List<*>)[0] as ProgramData
                if (RecordingUtils.getRecordingStatus(firstProgram) != RecordingUtils.getRecordingStatus(program)) {
                    @Suppress("UNCHECKED_CAST")
                    (programsByChannel[program.channel_id] as MutableList<Any?>).add(program)
                    return result
                }
            }
            // Reached for a duplicate status or a channel that already holds two programs.
            result = false
        } else {
            val list = ArrayList<Any?>()
            list.add(data.program)
            // The first program seen for a channel always passes and starts that channel's list.
            programsByChannel[program.channel_id] = list
        }
        return result
    }

    override fun accept(t: Any) {
        val target = this.target
        when (this.kind) {
            // The loading indicator is hidden before onContentLoaded, and the PagedContentRow is
            // assembled afterwards from the fragment's fields, so it sees whatever contentList
            // that call left.
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val value = t as List<ContentData>
                val fragment = target as BrowseBaseFragment
                fragment.setLoadingVisible(false)
                fragment.onContentLoaded(value)
                val dataSource = fragment.contentSource
                // The data source comes from the source's owner, and the row's request is the
                // source's current value.
                val assetDataSource = dataSource.owner as ContentDataSource<*>
                val rowsAdapter = fragment.rowsAdapter2
                val itemList = fragment.contentList
                val cardPresenter = fragment.cardPresenter
                val pagedContentRow = PagedContentRow()
                pagedContentRow.dataSource = assetDataSource
                pagedContentRow.request = dataSource.value
                pagedContentRow.itemAdapter = rowsAdapter
                pagedContentRow.presenter = fragment
                pagedContentRow.items = itemList
                pagedContentRow.rowsAdapter = cardPresenter
                fragment.impressionTracker = pagedContentRow
            }
            // t is ignored; only the task's end mark is set.
            2 -> {
                (target as PerformanceTask).markEnd()
            }
            9 -> {
                val entry = t as EpgProgramEntry
                // Progress is written only while the session is active. It is set to the program's
                // full duration, so the entry is recorded as watched to the end.
                if ((target as PlaybackSessionModel).isActive()) {
                    RecentsHelper.updateProgress(entry, entry.program.duration)
                }
            }
            // Logging only; t is ignored.
            10 -> {
                AppLogger.getInstance()
                    .debug(
                        "MediaSession", "fetching full session model for ref id {}",
                        (target as PlaybackSession.PlaybackRequest).id
                    )
            }
            // t is ignored; each emission clears the whole cache.
            13 -> {
                (target as app.series.SeriesSeasonProvider).availabilityCache.clear()
            }
            14 -> {
                val data = t as ContentData
                val source = target as RecordingAwareEpisodeSource
                @Suppress("UNCHECKED_CAST")
                if (ContentAvailability.isAvailable(data)) {
                    (source.availableItems as ArrayList<Any?>).add(data)
                } else {
                    (source.otherItems as ArrayList<Any?>).add(data)
                }
            }
            16 -> {
                val data = t as ContentData
                val provider = target as RecordingSeasonProvider
                // Episodes are grouped by season number. For example, the first episode of season
                // "2" creates that list, and later season-2 episodes are appended to it; items
                // without a season number are skipped.
                val seasonNumber = com.symerex.client.connect.core.datasources.ContentUtils.getSeasonNumber(data)
                if (StringUtils.hasValue(seasonNumber)) {
                    if (!StringUtils.isBlank(seasonNumber) && !provider.episodesBySeason.containsKey(seasonNumber)) {
                        provider.episodesBySeason.put(seasonNumber, ArrayList<Any?>())
                    }
                    @Suppress("UNCHECKED_CAST")
                    (provider.episodesBySeason.get(seasonNumber) as MutableList<Any?>).add(data)
                }
            }
            // StandbyTimer's session (BackgroundPlaybackFragment): the inactivity timeout passed,
            // so the standby screen goes over the player.
            21 -> {
                (target as BackgroundPlaybackFragment).navigator?.showOverlay(StandbyFragment())
            }
            17 -> {
                val fragment = target as LiveFragment
                // The current time is recomputed before the refresh so that the live rows are
                // rebuilt against the new time.
                fragment.currentTime = fragment.computeCurrentTime()
                fragment.refreshLiveRows()
            }
            else -> {
                // Any kind not listed treats t as a Result2 and the target as a
                // PlaybackSessionModel.
                val result = t as Result2<*>
                // Only a Success gives a next episode; any other Result2 yields null.
                val nextEpisode: ContentData? = if (result is Result2.Success<*>) {
                    result.value as ContentData?
                } else {
                    null
                }
                val fragment = target as PlaybackSessionModel
                val currentEpisode = fragment.currentEpisode
                val seriesContent = fragment.seriesContent
                val postrollState = TvControllerFragment.postrollController
                // The postroll model is replaced only when a postroll controller exists, and it is
                // built even when there is no next episode.
                if (postrollState != null) {
                    postrollState.model = PostrollModel(currentEpisode, nextEpisode, seriesContent)
                }
                // resolvedNextEpisode is assigned on both paths, so a failed lookup clears any
                // earlier value.
                if (nextEpisode != null) {
                    AppLogger.getInstance()
                        .info("BackgroundPlaybackFragment", "Resolved Next Episode is of type - " + nextEpisode.type)
                    fragment.resolvedNextEpisode = nextEpisode
                } else {
                    AppLogger.getInstance()
                        .warn("BackgroundPlaybackFragment", "Didn't get Resolved Next Episode")
                    fragment.resolvedNextEpisode = null
                }
            }
        }
    }
}
