/*
 * Gathers many unrelated callbacks into one class, which implements Rx, Guava, Leanback, dialog,
 * alert and recording listener interfaces. Each instance is built with a target object and a kind
 * number. Methods whose interface serves several uses switch on kind and cast target to the type
 * that use expects, so a target of the wrong type for its kind fails with ClassCastException when
 * the callback fires. onItemSelected, the alert BiConsumer, subscribe, apply and invoke ignore
 * kind and each expect a single fixed target type. The class keeps no state besides the two
 * constructor values.
 */
package com.symerex.client.connect.core.profile

import alert.AlertDialogBase
import alert.ErrorAlert
import android.os.RemoteException
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import browse.ContentRowsFragment
import com.google.common.collect.ImmutableList
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.eas.rest.Alert
import com.symerex.client.connect.core.log.AppLogger as LogManager
import com.symerex.client.connect.core.log.event.context.DeviceInfo
import com.symerex.client.connect.core.log.event.context.EventContext
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.sequencer.task.SequencerTask as AlertTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.AlertHelper
import com.symerex.client.connect.mobile.SplashFragment
import com.symerex.client.connect.mobile.login.LoginFragment
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.recordings.MovieRecordingDetailsFragment
import com.symerex.client.connect.mobile.recordings.SeriesRecordingsListFragment
import com.symerex.client.connect.tv.PurchaseController
import com.symerex.client.connect.tv.presenters.CustomListRowPresenter
import com.symerex.client.util.StringUtils
import app.pin.BasePinActivity as InputDialog
import dialogs.NoticeDialog
import eas.EasAlerts as EasAlertPoller
import app.content.ContentAvailability as EntitlementChecker
import events.EventFactory
import io.reactivex.rxjava3.functions.Consumer as Consumer1
import io.reactivex.rxjava3.functions.BiConsumer as Consumer2
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.functions.Function as Mapper
import app.media.PlaybackSession as PlayerManager
import io.reactivex.rxjava3.core.SingleEmitter as ApiEmitter
import io.reactivex.rxjava3.core.Single as ApiSingle
import io.reactivex.rxjava3.core.SingleOnSubscribe as ApiSource
import search.RecentSearchesFragment
import state.AppState

/**
 * Shared callback implementation; [kind] selects which behaviour runs for [target].
 */
class CallbackAdapter(@JvmField val target: Any, val kind: Int) :
    Consumer2<Alert, Throwable>,
    AlertDialogBase.ButtonListener,
    RecordingResultCallback,
    ApiSource<Any>,
    Consumer1<Any>,
    BaseOnItemViewSelectedListener<Row>,
    ErrorAlert.ErrorListener,
    com.google.common.base.Function<Any, Any>,
    Mapper<Any, Any>, io.reactivex.rxjava3.functions.Action, () -> Unit {

    /**
     * target must be a ContentRowsFragment. A selection in a custom row first dismisses the
     * fragment's cymeVanModule, and the !! makes a missing module throw on custom rows. The module
     * is then shown again, anchored to the item's view, when the item belongs to the module's row.
     * Items that are not ContentData, or that have no view holder, are only logged.
     */
    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        val fragment = target as ContentRowsFragment
        if (item is ContentData && itemViewHolder != null) {
            ContentRowsFragment.log("OnItemViewSelected() item: " + item.title)
            fragment.selectedContent = item
            if (rowViewHolder is CustomListRowPresenter.CustomViewHolder) {
                fragment.cymeVanModule!!.dismiss()
            }
            val module = fragment.cymeVanModule
            if (module != null && item.rowId == module.rowId) {
                fragment.cymeVanModule?.show(
                    (rowViewHolder as CustomListRowPresenter.CustomViewHolder).rowView,
                    item,
                    itemViewHolder.view
                )
            }
        } else {
            ContentRowsFragment.log("OnItemViewSelected() item: $item")
        }
    }

    /**
     * Runs as the alert poll callback for either outcome: neither the alert nor the error is
     * inspected, and the poller's period is reset.
     */
    override fun accept(alert: Alert, error: Throwable) {
        val poller = target as EasAlertPoller
        poller.resetPollPeriod()
    }

    /**
     * Identity mapping that works as both a Guava and an Rx Function, returning the same object it
     * receives.
     */
    override fun apply(input: Any): Any {
        return input
    }

    /**
     * As a Completable's completion action (kind 3: SplashFragment's start-up sequence) it runs the
     * kind's arm of [accept], which ignores the value.
     */
    override fun run() {
        accept(Unit)
    }

    /**
     * As a plain callback (kind 1: the series channel list's selection changed) it refreshes the
     * selector's save button, which needs a selected channel unless the series already has options.
     */
    override fun invoke() {
        (target as com.symerex.client.connect.core.recording.seriesoptions.SeriesChannelSelector).updateSaveButton()
    }

    /**
     * target is a function that produces the real API Single, or null. The Single's result or
     * error is forwarded to the emitter. If the function returns null, the safe call yields null
     * and the emitter receives a NullPointerException instead.
     */
    override fun subscribe(emitter: ApiEmitter<Any>) {
        @Suppress("UNCHECKED_CAST")
        val apiCall = target as () -> ApiSingle<Any>?
        if (apiCall()?.subscribe({ emitter.onSuccess(it) }, { emitter.onError(it) }) == null) {
            emitter.onError(NullPointerException("Null Single received for API response"))
        }
    }

    /**
     * Kind 6 finishes the movie details activity on any non-zero code, ignores success, and does
     * nothing if the fragment has no activity. Every other kind finishes the series list activity
     * only when success is true, and requireActivity throws if the fragment is detached.
     */
    override fun onResult(code: Int, message: String?, success: Boolean) {
        when (kind) {
            6 -> {
                val fragment = target as MovieRecordingDetailsFragment
                if (code != 0) {
                    fragment.activity?.finish()
                }
            }

            else -> {
                val fragment = target as SeriesRecordingsListFragment
                if (success) {
                    fragment.requireActivity().finish()
                }
            }
        }
    }

    /**
     * Kind 14 empties a PIN dialog's input view. Other kinds reset AppState before emitting a new
     * event on the notice dialog's resultSubject, so subscribers react to the state after the
     * reset.
     */
    override fun onButtonClick(button: Int) {
        when (kind) {
            14 -> (target as InputDialog).getInputView().setText("")
            else -> {
                val dialog = target as NoticeDialog
                AppState.instance.reset()
                dialog.resultSubject.onNext(EventFactory.create())
            }
        }
    }

    /**
     * Kind 2 marks the alert's sequencer task complete so the sequence can move on; every other
     * kind lets the login fragment finish according to the dismissed error type.
     */
    override fun onErrorDismissed(type: ErrorType) {
        when (kind) {
            2 -> (target as AlertTask).taskComplete()
            else -> (target as LoginFragment).finishLoginAfterAlert(type)
        }
    }

    override fun accept(value: Any) {
        when (kind) {
            0 -> {
                // Kind 0 receives a load error, logs it and pushes false to profileChanges.
                val error = value as Throwable
                val model = target as ProfileAvatarManager
                LogManager.getInstance().debug("NET003DEBUG", "ProfileImageModel.loadAvatarImages error: {}", error)
                model.profileChanges.onNext(false)
            }

            3 -> {
                val splash = target as SplashFragment
                LogManager.getInstance().info("C", "this is an activity subscribing to on error()")
                // Kind 3 ignores value. Disposing the startup observer and then clearing the field
                // keeps later calls from disposing it again.
                val observer = splash.startupObserver
                if (observer != null) {
                    DisposableHelper.dispose(observer)
                    splash.startupObserver = null
                }
            }

            9 -> {
                // Kind 9 acts only when the refresh result is true.
                val refreshDone = value as Boolean
                val handler = target as PurchaseController
                if (refreshDone) {
                    LogManager.getInstance().debug("VendingRefresh", "Vending refresh timer onVendingRefreshDone")
                    val content = handler.host.userExperienceModel.channelData
                    val token = PlayerManager.getInstance().session?.getMediaSessionToken()
                    val context = handler.context
                    // Playback state falls back to STATE_STOPPED when there is no session token,
                    // when the controller reports no state, or when the controller throws
                    // RemoteException. As a result, only a confirmed PLAYING state reaches the
                    // entitlement check.
                    val state = if (token != null) {
                        try {
                            MediaControllerCompat(context, token).playbackState?.state
                                ?: PlaybackStateCompat.STATE_STOPPED
                        } catch (e: RemoteException) {
                            PlaybackStateCompat.STATE_STOPPED
                        }
                    } else {
                        PlaybackStateCompat.STATE_STOPPED
                    }
                    if (state == PlaybackStateCompat.STATE_PLAYING && content != null) {
                        var entitled = true
                        // If the current channel is not available, the purchase alert is shown and
                        // the end reason is recorded on both the logger's and the player's media
                        // stats. Playback then stops. The entitled variable only mirrors this
                        // check.
                        if (!EntitlementChecker.isAvailable(content)) {
                            AlertHelper.showPurchaseAlert(content, context, null)
                            entitled = false
                        }
                        if (!entitled) {
                            val reason = MediaStats.EndReason.SYSTEM_INTERRUPT
                            LogManager.getInstance().mediaStats.setEndReason(reason, "subscription_changed")
                            PlayerManager.getInstance().player?.mediaStats
                                ?.setEndReason(reason, "subscription_changed")
                            handler.playerController.stopPlayback()
                        }
                    }
                }
            }

            11 -> {
                @Suppress("UNCHECKED_CAST")
                val list = value as List<Nothing>
                val fragment = target as RecentSearchesFragment
                // Kind 11 shows the recent list and appends to recentSearches when the list is
                // non-empty. updateViews and hiding the progress view run for empty lists too.
                if (StringUtils.isNotEmpty(list)) {
                    fragment.recentList.visibility = View.VISIBLE
                    fragment.emptyView.visibility = View.GONE
                    fragment.recentSearches.addAll(list)
                    fragment.adapter.notifyDataSetChanged()
                }
                fragment.updateViews()
                fragment.progressView.visibility = View.GONE
            }

            16 -> {
                (target as MobilePlaybackFragment).refreshControls(true)
            }

            // As the completion of the series' recording sync (SeriesRecordingDetailsRecordedFragment.loadDetails,
            // its only user): the synced episodes are taken and bound (app.stats.DispatchRunnable kind 18).
            14 -> app.stats.DispatchRunnable(target, 18).run()

            // Kind 19 appends each value to a Guava ImmutableList.Builder, whose add throws
            // NullPointerException for null.
            19 -> {
                @Suppress("UNCHECKED_CAST")
                (target as ImmutableList.Builder<Any?>).add(value)
            }

            else -> EventContext.applyIdInfo(target as DeviceInfo, value as AdvertisingIdClient.Info)
        }
    }
}
