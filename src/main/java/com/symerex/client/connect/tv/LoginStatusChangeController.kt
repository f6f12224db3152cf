/*
 * Drives the screens shown after a sign-in and tears down session state after a sign-out.
 * startUiSequence fills a TaskHandler's list with step presenters and starts it: terms acceptance
 * and OTT signup, plus profile selection and a purchase refresh for profile-less sign-ins. On a
 * real sign-out, the loginListener undoes that work. It clears the profile state, the popup and
 * the periodic purchase refresh, clears the navigation stack, and records a user end reason. It
 * then resets uiSequenceRunning so the next sign-in can run the sequence again.
 */
package com.symerex.client.connect.tv

import androidx.fragment.app.FragmentActivity
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.profile.CallbackAdapter
import com.symerex.client.connect.core.util.BuildInfo
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.login.CallbackDispatcher
import com.symerex.client.connect.tv.profile.ProfileSelectionController
import com.symerex.client.util.DefaultOptions
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.disposables.Disposable
import app.lineup.LineupUtils
import app.media.PlaybackSession
import org.json.JSONException
import app.playback5.BackgroundPlaybackFragment
import popup.StatusPopup
import app.presenter.BasePresenter
import app.resources.LogHelper as ResourceCache
import app.profile.SignUpFragment
import app.profile.SignUpModel
import prompts.PromptController
import app.epg.TaskHandler
import app.ui.terms.ShortTermsFragment
import app.tracking.Tracker as TermsTracker

/**
 * Responsible for executing the UI sequence in response to a sign-in.
 * The UI sequence consts of ToS Acceptance, Ott Signup if enable and Profile selection
 *
 * Provides a callback for when login or logout completes, executes context UI in response
 */
class LoginStatusChangeController(val activity: FragmentActivity,
                                  val navigator: BrowseController,
                                  val mainView: BackgroundPlaybackFragment,
                                  val profileSelectionController: ProfileSelectionController,
                                  val loginController: LoginController,
                                  val playbackHelper: PromptController,
                                  val purchaseController: PurchaseController) {

    /**
     * Disposed on a real sign-out unless it is already disposed.
     */
    var refreshSubscription: Disposable? = null

    /**
     * Set when a UI sequence starts, cleared by a real sign-out; while true, any further startUiSequence call is dropped.
     */
    var uiSequenceRunning = false

    val loginListener = object : LoginListener {
        override fun onLoggedIn() {
            if (profileSelectionController.model.isSelected()) {
                profileSelectionController.onReady()
            }
        }

        override fun onLoggedOut() {
            AppLogger.getInstance().log("LoginStatusChangeController", "logged out")

            // A logout that is part of a profile switch keeps all the state below; only a real
            // sign-out clears it.
            if (!loginController.switchingProfiles) {
                profileSelectionController.model.clear()
                // the profile changes stay observed (the start is signed out here; onStart renews the subscription)
                profileSelectionController.model.profileManager.setProfileSelected(false) // reset the profile selection state
                profileSelectionController.tvControllerFragment.userExperienceModel?.resumeCallback = null

                playbackHelper.popup?.dismiss()
                playbackHelper.popup = null
                // Unsubscribing and nulling the subscription stops the periodic purchase refresh;
                // a null refresher is skipped.
                val refresher = purchaseController.vendingManager.periodicRefresher
                if (refresher != null) {
                    refresher.subscription?.unsubscribe()
                    refresher.logger.info("Periodic Refresher: Stopping Periodic Refresh")
                    refresher.subscription = null
                }
                refreshSubscription?.run {
                    if(!isDisposed) {
                        dispose()
                    }
                }
                // Performing stack clearing.
                navigator.clearStack()
                // The app-wide media stats and, when a player exists, the player's session stats
                // both record a user end with reason signed_out.
                AppLogger.getInstance().mediaStats.setEndReason(MediaStats.EndReason.USER, "signed_out")
                PlaybackSession.getInstance().session?.player?.let {
                    it.sessionStats.setEndReason(MediaStats.EndReason.USER, "signed_out")
                }

                mainView.resetPlaybackState()
                uiSequenceRunning = false
            }
        }
    }

    /**
     * Ends only when selectProfile invokes its completion lambda. isActive returns false, the
     * value ProfileSetupStep returns when its screen is needed, so this step is not skipped.
     */
    inner class ProfileSelectStep : BasePresenter() {

        override fun isActive() = false

        override fun onStart() {
            profileSelectionController.selectProfile {
                detach()
            }
        }
    }

    /**
     * The flag is set before any step starts and is cleared only in onLoggedOut, so a second
     * sign-in during a sequence is logged and ignored. A profile-less sign-in appends profile
     * selection and purchase refresh after terms and OTT signup.
     */
    fun startUiSequence(isProfileLess: Boolean) {

        if(uiSequenceRunning) {
            // kill the second ui sequence.
            AppLogger.getInstance().log("LoginStatusChangeController", "UI Sequence is already executing. So killing the new UI sequence")
            return
        }

        uiSequenceRunning = true

        // Captured before any step navigates; the completion target calls
        // mainView.stopBackToHome() only if the current screen still equals it.
        val initialScreen = navigator.currentScreen

        val bootSequence = TaskHandler(3)
        // Steps are appended in the order below; the cast throws ClassCastException if owner is
        // not a LinkedList.
        val tasks = bootSequence.owner as java.util.LinkedList<BasePresenter>

        tasks.add(ProfileSetupStep())
        tasks.add(OttSignupStep())

        if (isProfileLess) {
            tasks.add(ProfileSelectStep())
            tasks.add(PurchaseRefreshStep())
        }

        bootSequence.target = {
            if (initialScreen == navigator.currentScreen) {
                mainView.stopBackToHome()
            }
        }

        bootSequence.runNextTask()
    }

    /**
     * Replaces the status popup, schedules the purchase refresh and may start the player, then
     * detaches at once without waiting for the posted launch.
     */
    inner class PurchaseRefreshStep : BasePresenter() {

        override fun isActive() = false

        override fun onStart() {
            playbackHelper.popup?.dismiss()
            playbackHelper.popup = null
            val profileManager = playbackHelper.profileManager
            playbackHelper.popup = StatusPopup(playbackHelper.context, playbackHelper.navigator, playbackHelper.host, profileManager)

            val fipsCode = profileManager.getExtendedProperty("fips_code")
            if (StringUtils.hasText(fipsCode)) {
                playbackHelper.popup?.showFipsOverlay(fipsCode)
            }

            // A missing policy or duration key throws JSONException and becomes 0. For example,
            // {"purchase_refresh_policy":{"duration":30}} gives 30 and starts the refresh, while 0
            // or a negative value schedules nothing.
            val refreshDuration = try {
                purchaseController.clientConfig.getJSONObject("purchase_refresh_policy").getInt("duration")
            } catch (e: JSONException) {
                0
            }
            if (refreshDuration > 0) {
                val refreshAction = CallbackAdapter(purchaseController, 9)
                // Without a refresher nothing is scheduled, even when a duration is configured;
                // the running refresh is restarted with the configured interval.
                purchaseController.vendingManager.startPeriodicRefresh(refreshDuration) { refreshed ->
                    refreshAction.accept(refreshed)
                }
            }

            // Out of home nothing is launched; in home the launch is posted and checks visibility
            // when it runs, as the view may be hidden by then.
            if (!ClientUtils.isUserOutOfHome()) {
                val view = mainView
                view.mainHandler.post {
                    if (view.isVisible()) {
                        view.launchPlayer()
                    }
                }
            }

            detach()
        }
    }

    inner class OttSignupStep : BasePresenter() {

        val model = SignUpModel(0)

        override fun isActive(): Boolean {
            // All conditions must hold: both options are on, the config enables the screen, the
            // URL is non-empty after {CARRIER} is replaced, and the per-account flag is not true.
            // For example, a stored "true" skips the screen, while "false" or an empty value shows
            // it.
            val shouldShow = DefaultOptions.defaults.ottSignupEnabled && LineupUtils.isSuperAggregationEnabled() && run {
                if (!ResourceCache.loaded) {
                    ResourceCache.load(2132018648)
                }
                val clientConfig = model.clientConfig
                clientConfig.getBoolean("enable_ott_signup_screen") && run {
                    val urlEntry = clientConfig.getString("ott_signup_page_url")
                    val carrier = BuildInfo.getCarrier()
                    val url = urlEntry.replace("{CARRIER}", carrier)

                    StringUtils.hasText(url) && run {
                        val keyValue = "ott_signup_screen_displayed_${model.profileManager.accountId}"
                        val value = model.localStorage.get(keyValue)
                        if (StringUtils.hasText(value)) !value.toBoolean() else true
                    }
                }
            }
            return !shouldShow
        }

        override fun onStart() {
            val signUpFragment = SignUpFragment()
            signUpFragment.model = model
            // sharedProfile is set on the class, not the fragment, so each new step replaces the
            // earlier adapter; TermsTracker.callback in ProfileSetupStep works the same way.
            SignUpFragment.sharedProfile = CallbackAdapter(this, 8)
            navigator.navigateTo(signUpFragment, true)
        }
    }

    inner class ProfileSetupStep : BasePresenter() {

        val model = TermsTracker(0)

        // The step is skipped when no terms acceptance is needed
        override fun isActive() = !model.showNeeded()

        override fun onStart() {
            val tosFragment = ShortTermsFragment()
            TermsTracker.callback = CallbackDispatcher(this, 3)
            tosFragment.tracker = model
            navigator.navigateTo(tosFragment,true)
        }
    }
}
