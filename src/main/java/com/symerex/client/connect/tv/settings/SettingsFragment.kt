/*
 * Builds and runs the TV settings screen. It inflates the layout into a SettingsBinding and
 * chooses which entries to show from the UX mode, login state, login source and feature flags. It
 * also sends Enter or D-pad center presses on the focused entry to the matching screen or system
 * activity. Setup runs in order: onCreate gets the view model, onCreateView builds the binding and
 * focus listener, then onViewCreated attaches listeners, sets visibility and picks the first
 * focus. onKeyUp records the last focused entry's id, and onResume uses it to restore focus,
 * highlight and scroll position.
 */
package com.symerex.client.connect.tv.settings

import account.AccountFragment
import alert.DismissDispatcher
import alert.SimpleAlert
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.TimeFormatter
import com.symerex.client.connect.mobile.DispatchingCallback
import com.symerex.client.connect.tv.settings.legal.LegalFragment
import com.symerex.client.connect.tv.settings.parental.CreatePinFragment
import com.symerex.client.connect.tv.settings.parental.ParentalControlsFragment
import com.symerex.client.connect.tv.settings.preferredstreamingapps.PreferredStreamingAppsFragment
import com.symerex.client.connect.tv.settings.profiles.ProfileMenuFragment
import com.symerex.client.connect.tv.settings.profiles.ProfileUserEducationFragment
import com.symerex.client.util.DefaultOptions
import com.symerex.client.util.StringUtils
import config.FlagConfig
import app.epg.ProfileDataStore
import epg.SettingsBinding
import app.epg.GalmetiaManager
import focus.FocusListener
import help.HelpFragment
import app.lineup.LineupUtils
import profile.ProfileFragment
import app.screens.PlaybackBaseFragment
import app.recording.series.ManageRecordingsFragment2

class SettingsFragment : PlaybackBaseFragment() {

    /**
     * Built by hand in onCreateView and read in onViewCreated and onResume, so it must not be
     * touched before the view exists.
     */
    lateinit var binding: SettingsBinding
    /**
     * Assigned the logout entry in onViewCreated, not a profile entry, and only used in the
     * full-UX branch to attach the focus listener and pin left/right focus.
     */
    var profileEntry: AnimatedTextView? = null
    lateinit var viewModel: RecordingQuotaViewModel
    var focusListener: FocusListener? = null
    /**
     * Written on every key-up, not only on Enter, so it always holds the entry the user last
     * rested on; it stays NO_ID until the first key-up.
     */
    var focusedViewId = View.NO_ID

    /**
     * Runs the base handling first so its result can still be returned for keys this screen does
     * not consume.
     */
    override fun onKeyUp(keyEvent: KeyEvent): Boolean {
        // let base class do default handling
        val defaultHandling = super.onKeyUp(keyEvent)
        // With no activity or no focused view, nothing is recorded and the base result is returned
        // unchanged.
        val focusedView = activity?.currentFocus ?: return defaultHandling
        // remember the last focused view
        focusedViewId = focusedView.id

        // Enter and D-pad center are always consumed here, even when the focused id matches no
        // branch or a branch does nothing.
        if (keyEvent.keyCode == KeyEvent.KEYCODE_ENTER || keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // what view triggered this keystroke?
            when (focusedView.id) {
                // A null uiInterface skips navigation silently on this entry only; the other
                // screen entries dereference it with !!.
                R.id.profileSetting -> uiInterface?.let {
                    val adminProfile = AppManager.dependencies.getProfileManager().adminProfile
                    // An admin profile missing its nickname or avatar counts as incomplete and is
                    // sent to the education screen first. A null admin profile, or a complete one,
                    // opens ProfileFragment.
                    if (adminProfile != null && (StringUtils.isEmpty(adminProfile.user_nick_name) || StringUtils.isEmpty(adminProfile.avatar_url))) {
                        it.showFragment(ProfileUserEducationFragment(), true)
                    } else {
                        it.showFragment(ProfileFragment(), true)
                    }
                }

                R.id.logout -> {
                    // Show confirmation dialog when logging out
                    val builder = SimpleAlert.SimpleAlertBuilder()
                    builder.titleId = R.string.logout_label
                    builder.messageId = R.string.menu_sign_out_confirm
                    builder.setButtons(R.string.confirm_logout, -1, R.string.cancel)
                    builder.tagged = true
                    // The dialog's button and dismiss results come back to this fragment through
                    // these callbacks; this method only shows the dialog and logs nothing out
                    // itself.
                    builder.buttonListener = DispatchingCallback(this, 7)
                    builder.dismissListener = DismissDispatcher(this, 6)
                    builder.showAlertIn(activity)
                }

                R.id.manageRecordings -> uiInterface!!.showFragment(ManageRecordingsFragment2(), true)
                R.id.manageAccount -> uiInterface!!.showFragment(AccountFragment(), true)
                R.id.parentalControls -> {
                    val activeProfile = AppManager.dependencies.getProfileManager().getActiveProfile()
                    // With no active profile nothing opens, but the key is still consumed.
                    activeProfile?.let {
                        // If Parental Controls PIN code is missing, should navigate to create PIN screen.
                        if (it.account.pin_enabled) {
                            uiInterface!!.showFragment(ParentalControlsFragment(), true)
                        } else {
                            uiInterface!!.showFragment(CreatePinFragment(), true)
                        }
                    }
                }

                R.id.legal -> uiInterface!!.showFragment(LegalFragment(), true)
                R.id.help -> uiInterface!!.showFragment(HelpFragment(), true)
                // Leaves the app for the system-wide settings activity.
                R.id.device_settings -> startActivity(Intent(Settings.ACTION_SETTINGS))
                R.id.manage_remotes -> {
                    // The explicit package limits which app can answer this action.
                    val remoteIntent = Intent("com.nes.intent.action.ACCESSORIES").setPackage("com.android.tv.settings")
                    startActivity(remoteIntent)
                }

                R.id.preferredAppsSetting -> uiInterface!!.showFragment(PreferredStreamingAppsFragment(), true)
                else -> {
                }
            }
            return true
        }
        return defaultHandling
    }

    /**
     * Device settings and remotes entries are switched together with their dividers, so no divider
     * is left orphaned when the entries hide.
     */
    fun setSectionsVisibility(visibility: Int) {
        binding.deviceSettings.visibility = visibility
        binding.manageRemotes.visibility = visibility
        binding.deviceSettingsDivider.visibility = visibility
        binding.manageRemotesDivider.visibility = visibility
    }

    /**
     * Shared by lite mode and the not-logged-in case; it hides the profile and parental controls
     * entries and their dividers but leaves logout alone.
     */
    fun hideOptionalSections() {
        binding.profileMenuDivider.visibility = View.GONE
        binding.parentalControls.visibility = View.GONE
        binding.parentalControlsDivider.visibility = View.GONE
        binding.profileSetting.visibility = View.GONE
        binding.profileSettingDivider.visibility = View.GONE
    }

    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Pointing left and right focus at the view itself keeps D-pad left/right from leaving the
         * entry, so only up/down moves through the list.
         */
        fun keepFocusOnSelf(view: View) {
            view.nextFocusLeftId = view.id
            view.nextFocusRightId = view.id
        }
    }

    override fun getTitle(): String = "Settings"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same view model and its profile and login managers
        // survive view recreation.
        viewModel = ViewModelProvider(this).get(RecordingQuotaViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Both flags are reset on every view creation before any view exists.
        isInitialized = false
        keyHandlingEnabled = false
        val inflate = inflater.inflate(R.layout.fragment_settings, container, false)

        // every child view of the layout is required
        fun findRequired(id: Int): View =
            ViewBindings.findChildViewById<View>(inflate, id)
                ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id))

        val logoutDivider = findRequired(R.id.logout_divider)
        val parentalControlsDivider = findRequired(R.id.parental_controls_divider)
        // Only checked and cast so a missing container fails here. It is not stored because the
        // profile menu is later added to it by id.
        findRequired(R.id.profile_menu_container) as FrameLayout
        val profileSettingDivider = findRequired(R.id.profile_setting_divider)
        val deviceSettingsDivider = findRequired(R.id.device_settings_divider)
        val deviceSettings = findRequired(R.id.device_settings) as AnimatedTextView
        val manageRecordings = findRequired(R.id.manageRecordings) as AnimatedTextView
        val preferredAppsSetting = findRequired(R.id.preferredAppsSetting) as AnimatedTextView
        val preferredAppsDivider = findRequired(R.id.preferred_apps_divider)
        val manageAccount = findRequired(R.id.manageAccount) as AnimatedTextView
        val legal = findRequired(R.id.legal) as AnimatedTextView
        val parentalControls = findRequired(R.id.parentalControls) as AnimatedTextView
        val help = findRequired(R.id.help) as AnimatedTextView
        val helpDivider = findRequired(R.id.help_divider)
        val profileSetting = findRequired(R.id.profileSetting) as AnimatedTextView
        val logout = findRequired(R.id.logout) as AnimatedTextView
        val settingsTitle = findRequired(R.id.settings_title) as LocalizedTextView
        val manageRemotes = findRequired(R.id.manage_remotes) as AnimatedTextView
        // The layout root must be a ScrollView; it is passed to the binding both as its root and
        // as settingsScrollView, which onResume scrolls.
        val scrollView = inflate as ScrollView
        val settingsSubtitle = findRequired(R.id.settings_subtitle) as LocalizedTextView
        val manageRemotesDivider = findRequired(R.id.manage_remotes_divider)
        val profileMenuSection = findRequired(R.id.profile_menu_section) as LinearLayout
        val profileMenuDivider = findRequired(R.id.profile_menu_divider)
        // Arguments are positional and must follow SettingsBinding's parameter order exactly;
        // swapping two views of the same type would compile but bind the wrong entry.
        binding = SettingsBinding(
            scrollView, logoutDivider, parentalControlsDivider, profileSettingDivider, deviceSettingsDivider,
            deviceSettings, manageRecordings, preferredAppsSetting, preferredAppsDivider, manageAccount,
            legal, parentalControls, help, helpDivider, profileSetting,
            logout, settingsTitle, manageRemotes, scrollView, settingsSubtitle,
            manageRemotesDivider, profileMenuSection, profileMenuDivider
        )
        // Making the title and subtitle focusable lets TalkBack land on them and read the screen
        // heading.
        if (AppManager.dependencyProvider.getAccessibilityHelper().isTalkBackEnabled()) {
            binding.settingsTitle.isFocusable = true
            binding.settingsSubtitle.isFocusable = true
        }
        // Created here rather than in onViewCreated because onViewCreated attaches it to entries
        // right away; it is cleared in onDestroyView and rebuilt on the next view.
        focusListener = FocusListener(this, 1)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        focusListener = null
    }

    override fun onResume() {
        super.onResume()
        // restore focus to the last focused entry
        val focusedView = view?.findViewById<View>(focusedViewId)
        // did we have focus prior to this point?
        if (focusedView != null) {
            focusedView.requestFocus()
            // The explicit accessibility event makes TalkBack announce the restored entry, since
            // requestFocus alone on resume may not be spoken.
            focusedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            TimeFormatter.highlight(focusedView)
            // Scrolls so the restored entry's top edge is at the top of the visible area.
            binding.settingsScrollView.smoothScrollTo(0, focusedView.top)
        } else {
            if (AppManager.dependencyProvider.getAccessibilityHelper().isTalkBackEnabled()) {
                // Only on Fire TV is the subtitle given real focus; elsewhere it just gets the
                // announcement.
                if (AppManager.deviceType == DeviceType.FIRE_TV) {
                    binding.settingsSubtitle.requestFocus()
                }
                binding.settingsSubtitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // From here the mode branches set visibility first; the login source and login state
        // checks below run afterwards and can override them.
        profileEntry = binding.logout
        binding.manageAccount.onFocusChangeListener = focusListener
        binding.manageRecordings.onFocusChangeListener = focusListener
        binding.help.onFocusChangeListener = focusListener
        binding.deviceSettings.onFocusChangeListener = focusListener
        binding.manageRemotes.onFocusChangeListener = focusListener
        binding.preferredAppsSetting.onFocusChangeListener = focusListener
        keepFocusOnSelf(binding.manageAccount)
        keepFocusOnSelf(binding.manageRecordings)
        keepFocusOnSelf(binding.legal)
        binding.legal.onFocusChangeListener = focusListener
        // Lite mode also drops logout and starts on manage recordings. The mode without the
        // profile entry starts on parental controls instead.
        if (viewModel.profileManager.isLiteUXMode()) {
            hideOptionalSections()
            binding.logoutDivider.visibility = View.GONE
            binding.logout.visibility = View.GONE
            binding.manageRecordings.requestFocus()
        } else if (viewModel.profileManager.isBte1UXMode()) {
            binding.profileMenuDivider.visibility = View.GONE
            binding.profileSetting.visibility = View.GONE
            binding.profileSettingDivider.visibility = View.GONE
            binding.parentalControls.requestFocus()
        } else {
            profileEntry?.apply {
                onFocusChangeListener = focusListener
            }
            profileEntry?.apply {
                keepFocusOnSelf(this)
            }
            keepFocusOnSelf(binding.profileSetting)
            keepFocusOnSelf(binding.parentalControls)
            val profileService = AppManager.dependencies.getProfileManager()
            val profilesArray = profileService.numberOfRegisteredProfiles
            // The !isLiteUXMode check is always true in this branch. With 2 or more profiles the
            // menu is embedded; with 1 or 0 the else branch runs.
            if (profilesArray > 1 && !viewModel.profileManager.isLiteUXMode()) {
                // user has 2+ profiles: show the profile menu
                binding.profileMenuSection.visibility = View.VISIBLE
                val fragmentManager = childFragmentManager
                // Looking the menu up by tag first means a recreated view refreshes the existing
                // child fragment instead of adding a second one to the container.
                var profileMenuFragment = fragmentManager.findFragmentByTag("ProfileMenuFragment")
                if (profileMenuFragment == null) {
                    profileMenuFragment = ProfileMenuFragment()
                    profileMenuFragment.embedded = true
                    profileMenuFragment.uiFragmentInterface = uiInterface
                    profileMenuFragment.uiActionHandler = controlsInterface
                    profileMenuFragment.openedFromSettings = true
                    profileMenuFragment.showActiveProfile = true
                    fragmentManager
                        .beginTransaction()
                        .add(R.id.profile_menu_container, profileMenuFragment, "ProfileMenuFragment")
                        .commit()
                } else {
                    // refresh the existing menu
                    (profileMenuFragment as ProfileMenuFragment).refresh()
                }
            } else {
                // single profile, no menu: use the generic admin label while the admin profile is incomplete
                val adminProfile = profileService.adminProfile
                // Same incomplete-admin test as the Enter handler: a missing nickname or avatar
                // replaces the profile entry's text with the generic admin label.
                if (adminProfile != null && (StringUtils.isEmpty(adminProfile.user_nick_name) || StringUtils.isEmpty(adminProfile.avatar_url))) {
                    val adminUserName: String = AppManager.dependencies.getLocalizedStrings().getString(R.string.admin_user)
                    binding.profileSetting.text = adminUserName
                }
                // Default focus is set only before any key-up; after that, onResume's restore
                // decides focus.
                if (focusedViewId == View.NO_ID) {
                    binding.parentalControls.requestFocus()
                }
            }
        }

        // The comparison is case-sensitive. Flags are loaded only for this lineup, and without the
        // flag the preferred apps entry keeps its layout visibility.
        if (LineupUtils.getLineupIfSuperAggregated().equals("bte2", false)) {
            FlagConfig.Loader.load()
            if (FeatureFlags.useProviderFilter) {
                binding.preferredAppsSetting.visibility = View.VISIBLE
                binding.preferredAppsDivider.visibility = View.VISIBLE
            }
        }

        // Hide the entry when neither option is available
        if (!GalmetiaManager(0).isDataSharingAvailable && !ProfileDataStore(0).isAdsTextAvailable()) {
            // Help is shown if either data sharing or ads text is available; it is hidden only
            // when both are unavailable.
            binding.help.visibility = View.GONE
            binding.helpDivider.visibility = View.GONE
        } else {
            binding.help.visibility = View.VISIBLE
            binding.helpDivider.visibility = View.VISIBLE
        }
        if (DefaultOptions.defaults.showAllEntries) {
            // show all entries by default
            setSectionsVisibility(View.VISIBLE)
            val sessionData = AppManager.dependencies.getAuthController().authInfo
            // Logout shows only when the session's login source equals UsernamePassword's ordinal
            // and lite mode is off. A null session compares null to an Int and hides it.
            binding.logout.visibility = if (sessionData?.loginSource == AuthController.LoginSource.UsernamePassword.ordinal && !viewModel.profileManager.isLiteUXMode()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            setSectionsVisibility(View.GONE)
        }
        // Runs last, so being logged out hides the profile and parental controls entries whatever
        // the UX mode branches chose.
        if (viewModel.loginController.loginStatus != LoginStatus.LoggedIn) {
            // hide various entries when not logged in
            hideOptionalSections()
        }
    }
}
