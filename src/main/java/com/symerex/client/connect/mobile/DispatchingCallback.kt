/*
 * Takes callbacks from several listener interfaces and passes each one to the object held in
 * target. Each method casts target to the type it expects, and inside a method the integer kind
 * picks which type that is. The same kind number means different things in different methods: 24
 * is a replay recordings list in onResult but a HashMap in accept. A target that does not match
 * its kind fails at the cast. onItemClicked and release ignore kind. Every else branch takes all
 * kinds that are not listed, so an unexpected kind ends up in the fallback cast.
 */
package com.symerex.client.connect.mobile

import alert.ErrorAlert
import app.guide.AppUtils as ScreenTracker
import android.content.DialogInterface
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.ListRow
import app.action.ActionCallback as DispatchingAction
import cdvr.CdvrRecordingController
import cdvr.ReplayCdvrRecordingsListFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.browse.SearchResultSelectedEvent
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.parental.CustomPinEditTextView
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.AppPreferences
import app.guide.AppUtils
import com.symerex.client.connect.core.util.TimeFormatter
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.menu.MenuLayout
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.recordings.SeriesRecordingsListFragment
import com.symerex.client.connect.mobile.recordings.screens.SavedRecordingFragment
import com.symerex.client.connect.tv.StartOverController
import com.symerex.client.connect.tv.TvPlaybackController
import com.symerex.client.connect.tv.TvControllerFragment as TvProgressController
import com.symerex.client.connect.tv.settings.PerformLogout
import com.symerex.client.connect.tv.settings.SettingsFragment as ProfileMenuFragment
import com.symerex.client.connect.tv.settings.parental.ParentalToggleFragment
import com.symerex.client.rest.data.MediaData
import com.symerex.client.util.TimeUtils
import content.ContentListFragment
import content.ContentSearchFragment
import emergency.FipsCodeStore
import errors.ErrorActivity
import cymevan.CymeVan
import cymevan.CymeVanController
import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate
import jobs.BackgroundJob
import com.symerex.client.connect.core.RecentsHelper
import media.PlayerCallback
import overlay.PlaybackOverlay
import pageload.PagePresenter
import pageload.PageView
import app.pin.BasePinActivity as PinDialog
import player.MobilePlayerController
import app.tv.filter.InlineRowPresenter
import search.SearchResultsFragment
import session.SessionManager
import alert.AlertDialogBase.ButtonListener as ButtonClickListener
import java.util.Date

/**
 * target may be null. Most branches cast with a plain `as`, which throws on null. Kind 19 in
 * accept and the TextView fallback use nullable casts and do nothing when target is null.
 */
class DispatchingCallback(
    @JvmField val target: Any?,
    @JvmField val kind: Int) : ErrorAlert.ErrorListener, RecordingResultCallback,
    io.reactivex.rxjava3.functions.Consumer<Any>, CustomPinEditTextView.OnInputSubmittedListener, OnItemViewClickedListener,
    SessionManager.Listener, ButtonClickListener {
    /**
     * A false confirmed does nothing for every kind except 24, which reloads anyway. The i code
     * matters only for kind 2.
     */
    override fun onResult(i: Int, str: String?, confirmed: Boolean) {
        when (kind) {
            2 -> (target as SeriesRecordingsListFragment).let { fragment ->
                if (confirmed) {
                    // i == 6 finishes the host activity only when closeOnDelete is also set. For
                    // example, i == 6 with closeOnDelete false falls through to the spinner and
                    // the reload.
                    if (i == 6 && fragment.closeOnDelete) {
                        fragment.requireActivity().finish()
                    } else {
                        fragment.showSpinner()
                        // The spinner is shown first. loadRecordings runs only when the model
                        // already holds seriesContent.
                        if (fragment.model.seriesContent != null) {
                            fragment.seriesRecordingsListPresenter.loadRecordings()
                        }
                    }
                }
            }
            3 -> (target as SavedRecordingFragment).let { fragment ->
                if (confirmed) {
                    fragment.viewModel.refreshAllRecordings()
                }
            }
            17 -> (target as ContentSearchFragment).let { fragment ->
                if (confirmed) {
                    // query is set before search() so that the search runs on the submitted text.
                    // str may be null here.
                    fragment.query = str
                    fragment.search()
                }
            }
            24 -> (target as ReplayCdvrRecordingsListFragment).let { fragment ->
                fragment.presenter.reload()
            }
            else -> (target as CdvrRecordingController).let { controller ->
                if (confirmed) {
                    controller.listener.onChanged(true)
                }
            }
        }
    }

    override fun onErrorDismissed(type: ErrorType?) {
        when (kind) {
            // Kind 0 sends the home pager back to page 0. Any other kind closes the ErrorActivity.
            // The dismissed ErrorType is not read in either case.
            0 -> (target as HomeActivity).let {
                it.pager.selectPage(0, true)
            }
            else -> (target as ErrorActivity).finish()
        }

    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder,
        row: Row?
    ) {
        // Every click is routed to a SearchResultsFragment, whatever the kind.
        val fragment = target as SearchResultsFragment
        if (item is ContentData) {
            SearchResultsFragment.log("onItemViewClicked(): " + item.id)
            // A null row stays null, but a non-null row that is not a ListRow throws here.
            val selectedRow = row as ListRow?
            fragment.selectedRow = selectedRow
            val index = fragment.rowsAdapter.indexOf(row)
            fragment.selectedRowIndex = index
            // selectedRow and selectedRowIndex are stored on the fragment before onItemSelected is
            // called with the same values.
            fragment.onItemSelected(item, selectedRow, index)
            AppLogger.getInstance().logEvent(SearchResultSelectedEvent())
            val mediaData: MediaData? = RecentsHelper.findMediaData(item)
            // When media data is found for the item, the OTT deeplink opens. This happens only
            // while the fragment still has an activity.
            if (mediaData != null) {
                val activity = fragment.activity
                if (activity != null) {
                    AppManager.services.getOttDeeplinkHandler().openOttDeeplink(activity, mediaData, item)
                }
            } else {
                // Without media data the inline controller takes the click, and is skipped if it
                // is null. container is null when the row holder is not an InlineViewHolder.
                fragment.inlineController?.onItemSelected(
                    (rowViewHolder as? InlineRowPresenter.InlineViewHolder)?.container,
                    item,
                    itemViewHolder.view
                )
            }
        } else {
            // Items that are not ContentData are only logged; no state changes.
            SearchResultsFragment.log("onItemViewClicked() item: $item")
        }
    }

    /**
     * The type of `value` depends on kind: Throwable for 10 and 18, Bitmap for 14, a list for 12,
     * CymeVan for 22. Kind 13 ignores it and logs `target` as the FIPS
     * code.
     */
    override fun accept(value: Any) {
        when (kind) {
            // Keeps each fetched recent's content under its id, where RecentsMapper looks up the recents' ref_ids (TaskFunction kind 1).
            24 -> @Suppress("UNCHECKED_CAST") (target as java.util.HashMap<Any?, Any?>).put((value as ContentData).id, value)
            // value is ignored; only the progress indicator is hidden.
            4 -> (target as TvProgressController).let { f ->
                f.showProgress(false)
            }
            5 -> (target as StartOverController.Refresher).let {
                val controller: StartOverController = it.controller
                // refreshTime is read from the player's own clock, not from TimeUtils.
                controller.refreshTime = controller.player.clock.now()
            }
            6 -> (target as TvPlaybackController).let {
                it.handleError()
            }
            10 -> (target as PagePresenter).let {
                val e = value as Throwable
                AppLogger.getInstance().error("c", "Failed to Load Page with exception:$e")
                (it.view as PageView).showLoadError(e)
            }
            12 -> (target as FipsCodeStore).let {
                @Suppress("UNCHECKED_CAST")
                it.fipsCodes = value as List<Nothing>
            }
            13 -> (target as String).let {
                AppLogger.getInstance().debugFormat(
                    "EASAlertListener",
                    "getAlerts for fipsCode {} at time {}",
                    it,
                    TimeUtils.currentTime()
                )
            }
            14 -> (target as ImageView).let {
                it.setImageBitmap(value as Bitmap?)
                it.setAlpha(0.6f)
            }
            18 -> (target as ContentListFragment).let {
                val e = value as Throwable
                it.progressView.hide()
                AppLogger.getInstance().debug("d", "Error loading content data: " + e.message)
            }
            // A null job is skipped. Otherwise it is marked inactive whatever value carries.
            19 -> (target as BackgroundJob?)?.let {
                it.status.active = false
            }
            20 -> (target as MobilePlaybackFragment).let {
                it.handlePlaybackError()
            }
            22 -> (target as CymeVanController.Loader).let {
                val info = value as CymeVan
                val controller: CymeVanController = it.controller
                // The order is: set the focus-up view, bind the info, then focus and track the
                // view, and mark the controller shown last.
                controller.infoView.setFocusUpView(controller.focusUpView)
                controller.binder.bind(controller.infoView, info)
                controller.infoView.focus()
                controller.focusTracker.track(controller.infoView)
                controller.setShown(true)
            }
            else -> (target as TextView?)?.let {
                if (ClientUtils.useDeviceTimeFormat()) {
                    val pattern = TimeFormatter.timePattern()
                    val time = TimeUtils.currentTime()
                    it.text = TimeUtils.format(pattern, Date(time))
                } else {
                    val time = TimeUtils.currentTime()
                    it.text = TimeUtils.format("h:mm a", Date(time))
                }
            }
        }
    }

    /**
     * Ignores kind. The static SessionManager listener is cleared before onReleased runs, so the
     * callback already sees it as null.
     */
    override fun release() {
        val callback: PlayerCallback = target as MobilePlayerController.Callback
        SessionManager.listener = null
        callback.onReleased()
    }

    override fun onButtonClick(i: Int) {
        when (kind) {
            // Kind 1 passes the raw button id on to MenuLayout, which does its own check.
            1 -> MenuLayout.onLogoutConfirmed(target as MenuLayout, i)
            7 -> (target as ProfileMenuFragment).let { fragment ->
                if (i == DialogInterface.BUTTON_POSITIVE) { // yes choice
                    // Profile id, profile name and account id are each set to "anonymous", each
                    // through its own editor and apply call.
                    val profileIdEditor = AppPreferences.getInstance().editor
                    profileIdEditor.putString("pref_current_profile_id", "anonymous")
                    profileIdEditor.apply()
                    val profileNameEditor = AppPreferences.getInstance().editor
                    profileNameEditor.putString("pref_current_profile_name", "anonymous")
                    profileNameEditor.apply()
                    val accountIdEditor = AppPreferences.getInstance().editor
                    accountIdEditor.putString("pref_current_account_id", "anonymous")
                    accountIdEditor.apply()
                    AppLogger.getInstance().info(
                        "ProfileMenuFragment",
                        "User elected to logout, calling performLogoutSequence()"
                    )
                    ScreenTracker.trackScreen("Settings/Sign Out Confirmation")
                    AppLogger.getInstance().logEvent(ViewedScreenEvent("Settings/Sign Out Confirmation"))
                    ProfileManager.setLastLoggedInProfile()
                    val loginController: LoginController = fragment.loginController
                    // Auto-select is switched off before the logout sequence starts.
                    loginController.allowAutoSelect = false
                    // UserInitiatedAuth is "No" when either auto-login flag (IP or HSN) is set,
                    // and "Yes" otherwise.
                    if (loginController.isAutoLoginIP || loginController.isAutoLoginHSN) {
                        // this logout was triggered automatically
                        AppLogger.getInstance().context.userInfo.UserInitiatedAuth = "No"
                    } else {
                        AppLogger.getInstance().context.userInfo.UserInitiatedAuth = "Yes"
                    }
                    val performLogout = PerformLogout(fragment)
                    // PerformLogout is the subscribe body of the Completable. The ActionCallback
                    // with kind 25 runs when that body signals completion.
                    CompletableCreate(performLogout).subscribe(DispatchingAction(fragment, 25))
                }
            }
            else -> (target as PlaybackOverlay).let {
                (it.controller as TvPlaybackController).resume(true)
            }
        }
    }

    override fun onInputSubmitted(str: String?) {
        when (kind) {
            8 -> (target as ParentalToggleFragment).let { fragment ->
                fragment.toggleRunnable?.apply {
                    // The pending runnable is wrapped in an Action, so it runs only when togglePin
                    // invokes that Action.
                    fragment.parentalControlsUseCase.togglePin(str!!, io.reactivex.rxjava3.functions.Action { run() })
                }
            }

            else -> (target as PinDialog).let { dialog ->
                AppUtils.hideKeyboard(dialog.getInputView())
                dialog.submitPin(str ?: "")
            }
        }
    }


}
