/*
 * Menu panel that shows either a list of MenuItem2 rows or a list of profiles to switch between,
 * plus a profile button with an avatar and an action button. All wiring happens in onFinishInflate
 * after the views are looked up; the lateinit view, list and adapter fields cannot be used before
 * that. The companion functions handle menu clicks, the logout confirmation (which runs logout as
 * a Completable) and the profile switch result. ProfileSwitcher delivers that result back through
 * a TaskDispatcher whose target is this layout. One ProgressDialog is shared by the logout and
 * switch flows, and drawerLayout must be set before either runs.
 */
package com.symerex.client.connect.mobile.menu

import alert.ClickDispatcher
import alert.SimpleAlert
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.action.ActionCallback
import app.adapter.DelegateAdapter
import app.aggregator.TaskDispatcher
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastRegistrar
import app.deeplink2.DeepLinkBuilder
import app.disk.LocalizedStrings
import app.epg.ProfileDataStore
import app.epg.GalmetiaManager
import app.guide.AppUtils
import app.holder.DependencyHolder
import app.overlay.InfoOverlayManager
import app.pin.CreatePinActivity
import app.profiles.ProfileListAdapter
import app.tracking.Tracker
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.snackbar.Snackbar
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.profile.CallbackAdapter
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.mobile.BaseDetailActivity
import com.symerex.client.connect.mobile.DispatchingCallback
import com.symerex.client.rest.data.Profile
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate

class MenuLayout : RelativeLayout {
    /**
     * Set by every constructor; getActivity only succeeds when this context is itself a
     * BaseDetailActivity.
     */
    private lateinit var context: Context

    /**
     * loadMenuItems reads this holder's dependency as a LoginController to decide whether the
     * first menu entry appears.
     */
    val menuState = DependencyHolder(17)
    /**
     * The same list instance is handed to menuItemsAdapter, so setMenuItems changes it in place
     * rather than replacing it.
     */
    val menuItems = ArrayList<MenuItem2>()

    val loginController: LoginController = AppManager.dependencies.getLoginController()
    val profileManager: ProfileManager = AppManager.dependencies.getProfileManager()
    val strings: LocalizedStrings = AppManager.dependencies.getLocalizedStrings()
    /**
     * Its switchCallback is set in onFinishInflate; switch results reach this layout only through
     * that dispatcher.
     */
    val profileSwitcher = ProfileSwitcher(AppManager.dependencies.getProfileManager(), Tracker(), loginController)

    /**
     * Created on the first showProgress call and reused afterwards.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Set by loadProfileList to the non-null loaded profiles. ProfileClickListener indexes it by
     * ListView position, so it must stay the same list given to profileAdapter.
     */
    lateinit var profiles: List<Profile>
    /**
     * Non-null once loadProfileList has run; onProfileSwitched dereferences it with !!.
     */
    var profileAdapter: ProfileListAdapter? = null

    lateinit var menuContainer: LinearLayout
    lateinit var profileListContainer: LinearLayout
    lateinit var profileListView: ListView
    lateinit var menuItemsView: RecyclerView

    lateinit var menuItemsAdapter: DelegateAdapter
    /**
     * Exposed as a plain field and also set by setDrawerLayout. onLogoutConfirmed and
     * ProfileClickListener dereference it with !!, so it must be set before a logout is confirmed
     * or another profile is tapped.
     */
    @JvmField
    var drawerLayout: DrawerLayout? = null
    lateinit var profileButton: Button

    lateinit var actionButton: Button
    lateinit var avatarView: SimpleDraweeView

    /**
     * Each constructor only stores context; views are bound later in onFinishInflate.
     */
    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i) {
        this.context = context
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Views are looked up before the edit-mode check, so the lateinit view fields are set even
        // in the layout preview.
        menuItemsView = findViewById(2131428259)
        profileButton = findViewById(2131428729)
        actionButton = findViewById(2131428781)
        avatarView = findViewById(2131427385)
        menuContainer = findViewById(2131428261)
        profileListContainer = findViewById(2131428535)
        profileListView = findViewById(2131428533)

        // In edit mode, listeners, adapters and data loading are all skipped.
        if (isInEditMode) return

        profileListView.setOnItemClickListener(ProfileClickListener(this))
        // ProfileSwitcher casts this dispatcher's target back to MenuLayout on both success and
        // failure, so it must be built around this layout.
        val switchCallback: TaskDispatcher = TaskDispatcher(this, 19)
        profileSwitcher.switchCallback = switchCallback

        // Runs before any click can reach ProfileClickListener, which reads profiles and
        // profileAdapter.
        loadProfileList()

        profileButton.setOnClickListener(ClickDispatcher(this, 10))
        // The button is clickable only with more than one non-null profile. For example, a single
        // profile leaves it unclickable and, through updateProfileIndicator, without an arrow.
        val profiles: List<Profile> = this.profileSwitcher.profileManager.loadedProfiles.filterNotNull()
        profileButton.setClickable(profiles.size > 1)
        updateProfileIndicator()
        refreshActiveProfile()
        val menuItemAdapterDelegate = MenuItemAdapterDelegate()
        menuItemAdapterDelegate.callback = CallbackAdapter(this, 5)
        // getActivity()!! throws if the context is not a BaseDetailActivity. The adapter shares
        // menuItems with this layout.
        menuItemsAdapter = DelegateAdapter(getActivity()!!, menuItemAdapterDelegate, menuItems)

        menuItemsView.setAdapter(menuItemsAdapter)
        // Vertical and not reversed.
        menuItemsView.setLayoutManager(LinearLayoutManager(getContext(), 1, false))
        // Must come after menuItemsAdapter is assigned, because setMenuItems notifies it.
        loadMenuItems()

        actionButton.setText(strings.resolveString(2132018939))
        actionButton.setVisibility(View.VISIBLE)
        actionButton.setOnClickListener(ActionButtonClickListener(this))
    }

    /**
     * Must be called before a logout is confirmed or another profile is tapped; see drawerLayout.
     */
    fun setDrawerLayout(t: DrawerLayout) {
        drawerLayout = t
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        this.context = context
    }

    constructor(context: Context) : super(context) {
        this.context = context
    }

    companion object {
        val NONE: Int = 0

        @JvmStatic
        fun showConfirmDialog(layout: MenuLayout) {
            val builder = SimpleAlert.SimpleAlertBuilder()
            builder.titleId = 2132018940
            builder.setButtons(2132018304, -1, 2132017392)
            builder.cancelable = true
            builder.buttonListener = DispatchingCallback(layout, 1)
            builder.showAlertIn(layout.getActivity())
        }

        @JvmStatic
        fun onMenuItemClick(layout: MenuLayout, menuItem: MenuItem2) {
            val activity: BaseDetailActivity? = layout.getActivity()
            val drawerLayout: DrawerLayout? = layout.drawerLayout
            val profileManager: ProfileManager = layout.profileManager
            val itemId: Int = menuItem.id
            if (itemId == 2131428263) {
                val activeProfile: Profile? = profileManager.getActiveProfile()
                if (activeProfile != null) {
                    if (activeProfile.account.pin_enabled) {
                        activity?.let { it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkBuilder.buildDefaultLink())).setPackage(it.packageName)) }
                    } else {
                        drawerLayout?.closeDrawers()

                        InfoOverlayManager.instance.show(CreatePinActivity(activity!!))
                    }
                }
            } else if (itemId == 2131428254) {
                activity?.let { it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkBuilder.getBaseUrl() + DeepLinkBuilder.appManager.getString(2132018353) + "?isDeepLink=false")).setPackage(it.packageName)) }
            } else if (itemId == 2131428260) {
                activity?.let { it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkBuilder.getBaseUrl() + DeepLinkBuilder.appManager.getString(2132018367) + "?isDeepLink=false")).setPackage(it.packageName)) }
            } else if (itemId == 2131428256) {
                activity?.let { it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkBuilder.getBaseUrl() + DeepLinkBuilder.appManager.getString(2132018363) + "?isDeepLink=false")).setPackage(it.packageName)) }
            } else if (itemId == 2131428264) {
                activity?.let { it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkBuilder.getBaseUrl() + DeepLinkBuilder.appManager.getString(2132018391) + "?isDeepLink=false")).setPackage(it.packageName)) }
            }
        }

        @JvmStatic
        fun onLogoutConfirmed(layout: MenuLayout, i: Int) {
            if (i == DialogInterface.BUTTON_POSITIVE) {
                layout.drawerLayout!!.closeDrawers()

                if (layout.getActivity() != null) {
                    AppLogger.getInstance().info("MenuLayout", "User requested to logout on menu")

                    // The dialog cannot be cancelled by the user, so it stays up until
                    // hideProgress runs.
                    layout.showProgress(layout.strings.resolveString(2132018713))
                    val logoutCallback: ActionCallback = ActionCallback(layout, 2)
                    val switcher: ProfileSwitcher = layout.profileSwitcher
                    // Records the last logged-in profile and clears the selected flag before
                    // logging out.
                    ProfileManager.setLastLoggedInProfile()
                    switcher.profileManager.setProfileSelected(false)

                    val controller: LoginController = switcher.loginController
                    // UserInitiatedAuth is "No" when either auto-login flag is set, and "Yes"
                    // otherwise.
                    if (controller.isAutoLoginIP || controller.isAutoLoginHSN) {
                        AppLogger.getInstance().context.userInfo.UserInitiatedAuth = "No"
                    } else {
                        AppLogger.getInstance().context.userInfo.UserInitiatedAuth = "Yes"
                    }
                    AppLogger.getInstance().debug(MenuLogTag.TAG, "User chose to log out, doing that now...")
                    // Cleared before the logout starts.
                    controller.allowAutoSelect = false
                    // Completes when logUserOut calls back, then runs logoutCallback. Failures go
                    // only to LogoutErrorHandler.
                    CompletableCreate(LogoutSubscriber(switcher)).subscribe(logoutCallback, LogoutErrorHandler)
                }
            }
        }

        @JvmStatic
        fun onProfileSwitched(layout: MenuLayout, profile: Profile) {
            layout.hideProgress()
            AppUtils.logScreenView("Switch Profile")
            layout.setActiveProfile(profile)
            layout.profileAdapter!!.notifyDataSetChanged()
            layout.profileListContainer.invalidate()
            layout.profileButton.callOnClick()
            layout.showMenuItems()
            BroadcastRegistrar.getInstance(layout.getContext()).sendBroadcast(Intent("com.symerex.mobiconnect.REFRESH_UI"))

            // Confirms the switch with a snackbar.
            val s = layout.strings.formatWithReplacements(2132018716, ImmutableMap.of(profile.user_nick_name, "{PROFILE_NAME}"))
            val activity: androidx.appcompat.app.AppCompatActivity? = layout.getActivity()
            // Without an activity, no snackbar is shown.
            if (activity != null) {
                // Snackbar.make walks up from that view: the first CoordinatorLayout or the
                // android.R.id.content frame holds the bar. Shown for 3000 ms.
                val snackbar: Snackbar = Snackbar.make(activity.findViewById<View>(2131428205), s, 3000)
                // The background and action text colours are read through
                // ClientUtils.getColorCompat from the stored context.
                snackbar.view.setBackgroundColor(ClientUtils.getColorCompat(layout.context, 2131099896))
                val actionView = snackbar.view.findViewById<TextView>(2131428739)
                actionView.setTextColor(ClientUtils.getColorCompat(layout.context, 2131099696))
                // The bar spans the full parent width.
                snackbar.view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT
                snackbar.show()


            }

        }
    }

    /**
     * Returns context only when it is itself a BaseDetailActivity. Any other context, including a
     * wrapper around one, is logged and yields null.
     */
    private fun getActivity(): BaseDetailActivity? {
        try {
            return context as BaseDetailActivity
        } catch (e: ClassCastException) {
            AppLogger.getInstance().error("MenuLayout", "Activity not found")
        }

        return null
    }

    /**
     * Shows the profile name on the button and uses it in both accessibility descriptions. An
     * empty nick name is replaced by a fixed string only for admin profiles. is_admin_profile
     * "true" matches in any letter case, while "yes" or null keeps the empty name.
     */
    private fun setActiveProfile(profile: Profile) {
        var displayName: String? = profile.user_nick_name
        if (StringUtils.isEmpty(displayName) && java.lang.Boolean.parseBoolean(profile.is_admin_profile)) {
            displayName = strings.resolveString(2132017284)
        }

        profileButton.setText(displayName)
        profileButton.setContentDescription(strings.formatWithReplacements(2132017235, ImmutableMap.of(displayName, "{PROFILE_NAME}")))
        avatarView.setContentDescription(strings.formatWithReplacements(2132017233, ImmutableMap.of(displayName, "{PROFILE_NAME}")))
        ProfileAvatarManager.loadAvatar(profile, avatarView, true, null)
    }

    /**
     * Refills the shared list in place, then notifies the adapter of a full change.
     */
    private fun setMenuItems(list: List<MenuItem2>) {
        menuItems.clear()
        menuItems.addAll(list)
        menuItemsAdapter.notifyDataSetChanged()
    }

    /**
     * Does nothing if no dialog has been created or it is already hidden.
     */
    fun hideProgress() {
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * updateProfileIndicator runs after the visibility change because it picks the arrow from the
     * profile list's visibility.
     */
    fun showMenuItems() {
        profileListContainer.setVisibility(View.GONE)
        menuContainer.setVisibility(View.VISIBLE)
        updateProfileIndicator()
    }

    /**
     * The dialog is built once with a fixed title and cancelling turned off. Later calls only
     * replace the message and show it again.
     */
    fun showProgress(s: String?) {
        val progressDialog = progressDialog ?: ProgressDialog(context).also {
            this.progressDialog = it
            it.setTitle(strings.resolveString(2132018717))
            it.setCancelable(false)
        }

        progressDialog.setMessage(s)
        progressDialog.show()
    }

    /**
     * Leaves the button unchanged when there is no active profile.
     */
    fun refreshActiveProfile() {
        val activeProfile = profileSwitcher.profileManager.getActiveProfile()
        if (activeProfile != null) {
            setActiveProfile(activeProfile)
        }
    }

    /**
     * Builds the list in display order. The first entry appears only when logged in, the third
     * only when data sharing or ads text is available, and the rest always. That gives 3 to 5
     * rows; for example, logged out with neither feature gives 3.
     */
    fun loadMenuItems() {
        val list: MutableList<MenuItem2> = ArrayList()

        if ((menuState.dependency as LoginController).loginStatus == LoginStatus.LoggedIn) {
            list.add(MenuItem2(2131428263, 2132018331, 2131231361))
        }

        list.add(MenuItem2(2131428254, 2132017563, 2131231355))
        // New GalmetiaManager and ProfileDataStore instances are made on each call.
        if (GalmetiaManager(0).isDataSharingAvailable || ProfileDataStore(0).isAdsTextAvailable()) {
            list.add(MenuItem2(2131428264, 2132018705, 2131231362))
        }
        list.add(MenuItem2(2131428256, 2132017893, 2131231356))
        list.add(MenuItem2(2131428260, 2132017982, 2131231357))

        setMenuItems(list)
    }

    /**
     * Picks one of two arrow drawables by whether the profile list is visible. The arrow goes in
     * the button's right-hand slot only with more than one non-null profile; otherwise that slot
     * is cleared. For example, two profiles with the list hidden show the drawable from the else
     * branch.
     */
    fun updateProfileIndicator() {
        val arrowId = if (profileListContainer.getVisibility() == View.VISIBLE) 2131231533 else 2131231532
        val profiles: List<Profile> = this.profileSwitcher.profileManager.loadedProfiles.filterNotNull()
        val drawable: Drawable? = if (profiles.size > 1) {
            context.getResources().getDrawable(arrowId, context.getTheme())
        } else {
            null
        }
        profileButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    /**
     * Nulls are filtered so ListView positions line up with profiles. Each call replaces both
     * profiles and the adapter.
     */
    fun loadProfileList() {
        val loadedProfiles = profileSwitcher.profileManager.loadedProfiles.filterNotNull()
        profiles = loadedProfiles
        val adapter: ProfileListAdapter = ProfileListAdapter(context, profiles)
        this.profileAdapter = adapter
        profileListView.setAdapter(adapter)
    }
}
