/*
 * Routes a single View click to one of many unrelated targets, chosen by the integer dispatchMode
 * given at construction and matched against the private constants in the companion. Each branch
 * casts the untyped mDispatchTo to the type that mode expects and calls into it, so the target and
 * the mode must agree or onClick throws on the cast. One instance can thus serve as the click
 * listener for dialogs, fragments, views and helpers without a separate listener class for each.
 */
package alert

import android.content.DialogInterface
import android.view.View
import androidx.media3.ui.PlayerControlView
import app.alerts.EanAlertFragment
import app.epg.filter.FilterDialog
import app.lineup.ForwardingCallback
import app.movies.MovieRecordingDetailsFragment
import navigation.ContentNavigator
import app.overlay.InfoOverlayManager
import app.playback5.StandbyFragment
import app.recording2.SeriesRecordingDetailsRecordedFragment
import com.google.android.material.search.SearchView
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.login.LoginActions
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.parental.ParentalControls
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.mobile.login.LoginView
import com.symerex.client.connect.mobile.menu.MenuLayout
import com.symerex.client.connect.mobile.parental.ParentalControlOptionFragment
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.recordings.RecordingsListFragment
import com.symerex.client.connect.tv.live.LiveTvFragment
import com.symerex.client.connect.tv.settings.profiles.ProfileDetailsFullViewFragment
import com.symerex.client.connect.tv.settings.profiles.ProfileListFragment
import com.symerex.client.connect.mobile.playback.PlaybackTask

/**
 * Listener class used to forward View.OnClickListener events
 * to the caller.
 */
class ClickDispatcher(val mDispatchTo: Any?, val dispatchMode: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        // A mode with no branch of its own, including any value outside the listed constants,
        // reaches the else branch.
        when (dispatchMode) {

            DISPATCH_ALERT_DIALOG -> {
                // The dialog's buttonListener is told of a positive-button press whichever view
                // was clicked; AlertDialogManager stores its AlertClickListener there when it
                // builds a MobiAlertDialog, and a null listener makes the click do nothing.
                val mTarget = mDispatchTo as MobiAlertDialog
                val buttonListener = mTarget.buttonListener
                buttonListener?.onClick(mTarget, DialogInterface.BUTTON_POSITIVE)
            }

            DISPATCH_EAN_ALERT_FRAGMENT -> {
                val mTarget = mDispatchTo as EanAlertFragment
                mTarget.dismissAlert()
            }

            DISPATCH_GUIDE_SEARCH_BOX -> {
                val mTarget = mDispatchTo as SearchView
                // Hide is requested only while the view is shown or showing, so a click during or
                // after a hide does not start it again.
                if (!mTarget.currentTransitionState.equals(SearchView.TransitionState.HIDDEN) && !mTarget.currentTransitionState.equals(SearchView.TransitionState.HIDING)) {
                    // Run the hide animation, collapsing into the search bar if there is one
                    mTarget.hide()
                }
            }

            DISPATCH_LIVE_TV_FRAGMENT -> {
                val mTarget = mDispatchTo as LiveTvFragment
                mTarget.updateMode(true)
                mTarget.refresh()
            }

            DISPATCH_MOVIE_FRAGMENT -> {
                val mTarget = mDispatchTo as MovieRecordingDetailsFragment
                // The recording is looked up again by the id held in contentData, mapped to
                // content data and navigated to with the fragment's UI and controls interfaces;
                // contentData must be non-null or the !! throws.
                ContentNavigator.navigate(
                    ContentDataMapper.fromRecording(RecordingUtils.getRecording(mTarget.contentData!!.recording.id), null, false),
                    mTarget.uiInterface,
                    mTarget.controlsInterface,
                    false
                )
            }

            DISPATCH_FILTER_DIALOG -> {
                val mTarget = mDispatchTo as FilterDialog
                // The dialog is dismissed first and the selected filter then cleared, leaving no
                // filter chosen.
                mTarget.dismiss()
                mTarget.filterSettings.selectedFilter = null
            }

            DISPATCH_STANDBY_FRAGMENT -> {
                val mTarget = mDispatchTo as StandbyFragment
                mTarget.controller.setStandby(true)
            }

            DISPATCH_CHANGE_PROVIDER -> {
                val mTarget = mDispatchTo as LoginActions
                mTarget.onSelectProvider()
            }

            DISPATCH_MENU_PROFILE -> {
                val mTarget = mDispatchTo as MenuLayout
                // Branches are tried in order: a logged-out user gets the drawers closed and an
                // interactive login; otherwise a visible profile list is swapped back for the menu
                // items; otherwise the list opens only when more than one profile is loaded, e.g.
                // 3 profiles show the list while 1 leaves the click with no effect.
                // loginController must be non-null, and profileSwitcher too in the first and third
                // branches.
                val status = mTarget.loginController!!.loginStatus
                val profileSwitcher = mTarget.profileSwitcher
                when {
                    status != LoginStatus.LoggedIn -> {
                        mTarget.drawerLayout?.closeDrawers()
                        profileSwitcher!!.loginController.forceInteractiveLogin()
                    }
                    mTarget.profileListContainer.visibility == View.VISIBLE -> mTarget.showMenuItems()
                    profileSwitcher!!.profileManager.loadedProfiles.size > 1 -> {
                        mTarget.loadProfileList()
                        mTarget.profileListContainer.visibility = View.VISIBLE
                        mTarget.menuContainer.visibility = View.GONE
                        mTarget.updateProfileIndicator()
                    }
                }
            }

            DISPATCH_MANAGE_RECORDINGS_ACTIVITY -> {
                val mTarget = mDispatchTo as RecordingsListFragment
                val parent = mTarget.activity
                // The hosting activity is finished only while the fragment is attached; a null
                // activity makes the click do nothing.
                parent?.finish()
            }

            DISPATCH_PARENTAL_CONTROLS_FRAGMENT -> {
                val mTarget = mDispatchTo as ParentalControlOptionFragment
                ParentalControls.showParentalDialog(mTarget.activity, null)
            }

            DISPATCH_SERIES_FRAGMENT -> {
                val parent = mDispatchTo as SeriesRecordingDetailsRecordedFragment
                parent.cancelRecordingHelper.cancelRecording(
                        parent.cwSeriesRecording,
                        ForwardingCallback(
                                parent,
                                4
                        )
                )
            }

            DISPATCH_MOBILE_PLAYBACK_FRAGMENT -> {
                val parent = mDispatchTo as MobilePlaybackFragment
                if (parent.playbackMode == MobilePlaybackFragment.PlaybackMode.INLINE) {
                    // Only inline playback reacts; runOnUiThread runs PlaybackTask at once when
                    // called on the UI thread, where click callbacks arrive, and activity must be
                    // non-null.
                    parent.activity!!.runOnUiThread(PlaybackTask(parent, 0))
                }
            }

            DISPATCH_PROFILE_LIST_FRAGMENT -> {
                val parent = mDispatchTo as ProfileListFragment
                val v4Activity = parent.profilesHost
                // Without a profiles host the click is ignored; with one, a new details fragment
                // is created on every click and handed to the host's navigator, if it has one.
                if (v4Activity != null) {
                    // Call the nested fragment
                    val profileFragment = ProfileDetailsFullViewFragment()
                    v4Activity.navigator?.showFragment(profileFragment, true)
                }
            }

            else -> {
                // The fallback target must be an InfoOverlayManager, so an unmatched mode paired
                // with another target type fails here with a cast error.
                val parent = mDispatchTo as InfoOverlayManager
                parent.dismiss()
            }
        }
    }

    /**
     * These values are private, so callers pass the raw integers; a dispatchMode must equal one of
     * them for its branch to run.
     */
    companion object {
        // Static types of targets
        private const val DISPATCH_ALERT_DIALOG = 0
        private const val DISPATCH_EAN_ALERT_FRAGMENT = 1
        private const val DISPATCH_GUIDE_SEARCH_BOX = 2
        private const val DISPATCH_LIVE_TV_FRAGMENT = 3
        private const val DISPATCH_MOVIE_FRAGMENT = 4
        private const val DISPATCH_FILTER_DIALOG = 5
        private const val DISPATCH_SELECT_AUDIO = 6
        private const val DISPATCH_SELECT_TEXT = 7
        private const val DISPATCH_STANDBY_FRAGMENT = 8
        private const val DISPATCH_CHANGE_PROVIDER = 9
        private const val DISPATCH_MENU_PROFILE = 10
        private const val DISPATCH_MANAGE_RECORDINGS_ACTIVITY = 11
        private const val DISPATCH_PARENTAL_CONTROLS_FRAGMENT = 12
        private const val DISPATCH_SERIES_FRAGMENT = 13
        private const val DISPATCH_MOBILE_PLAYBACK_FRAGMENT = 14
        private const val DISPATCH_PROFILE_LIST_FRAGMENT = 15
    }

}
