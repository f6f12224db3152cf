/*
 * Lifecycle observer whose kind picks one of three handlers for the target it was built with. For
 * menus, it turns the menu items into tab items and replaces the activity's tab model, pager
 * adapter and tab strip. It then chooses fixed or scrollable tabs by comparing their width with
 * the screen. For out-of-home changes it ends restricted playback and shows an alert, and for
 * recordings it reloads the recordings fragment's tab 1 when that tab is selected and needs it.
 */
package com.symerex.client.connect.mobile;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.material.tabs.TabLayout;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.menu.MenuItem;
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel;
import com.symerex.client.connect.core.util.DismissListener;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;
import app.player2.BasePlayer;
import overlay.TabOverlayHelper;
import app.playback.PlaybackSessionModel;
import app.recording.series.ManageRecordingsFragment2;
import app.media.session3.PlaybackSession;

import app.ui.recording.TabModel;
import app.errors2.RequestTag;
import alert.SimpleAlert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Handles menu updates (0), out-of-home state changes (1) and recording updates (other kinds)
public final class MainObserver implements androidx.lifecycle.Observer<Object> {
    /**
     * The kind selects the branch in onChanged and fixes the target type. 0 expects MainActivity, 1
     * expects MobilePlaybackFragment, and any other value expects ManageRecordingsFragment2.
     */
    public final int kind;
    /**
     * Cast in onChanged to the type the kind requires, so a mismatched pair fails with
     * ClassCastException on the first change.
     */
    public final Object target;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                final MainActivity mainActivity = (MainActivity) this.target;
                // The value is a list of MenuItem; each item yields at most one tab, in list
                // order.
                List list = (List) value;
                mainActivity.getClass();
                AppLogger.getInstance().debug("MainActivity", "Menu items updated!");
                Context applicationContext = mainActivity.getApplicationContext();
                ArrayList<TabModel.TabItem> arrayList = new ArrayList<>();
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    MenuItem menuItem = (MenuItem) it.next();
                    Resources resources = applicationContext.getResources();
                    TabModel.TabItem tabItem;
                    String id = menuItem.getId();
                    id.getClass();
                    // Only five ids are recognised, matched case-sensitively. Each builds a
                    // TabItem from strings and resource ids fixed for that id, and any other id
                    // leaves tabItem null, so it is logged and skipped.
                    switch (id) {
                        case "movies":
                            tabItem = new TabModel.TabItem(resources.getString(2132018124), "movies_menu", "accessibility_movies_menu", resources.getString(2132018375), 2131428320, 2131231224, resources.getString(2132018245));
                            break;
                        case "dvr":
                            tabItem = new TabModel.TabItem(resources.getString(2132017612), "dvr_menu", "accessibility_dvr_menu", resources.getString(2132018356), 2131427797, 2131231206, resources.getString(2132018236));
                            break;
                        case "home":
                            tabItem = new TabModel.TabItem(resources.getString(2132017904), "home_menu", "accessibility_home_menu", resources.getString(2132018365), 2131428037, 2131231214, resources.getString(2132018241));
                            break;
                        case "guide":
                            tabItem = new TabModel.TabItem(resources.getString(2132017985), "guide_menu", "accessibility_guide_menu", resources.getString(2132018368), 2131428176, 2131231211, resources.getString(2132018242));
                            break;
                        case "shows":
                            tabItem = new TabModel.TabItem(resources.getString(2132018925), "shows_menu", "accessibility_shows_menu", resources.getString(2132018399), 2131428725, 2131231246, resources.getString(2132018260));
                            break;
                        default:
                            tabItem = null;
                            break;
                    }
                    if (tabItem != null) {
                        // equalsIgnoreCase makes ICON or Icon count as icon-only, and a null
                        // display element gives false.
                        tabItem.iconOnly = "icon".equalsIgnoreCase(menuItem.getDisplay_element());
                        arrayList.add(tabItem);
                    } else {
                        AppLogger.getInstance().debug("FragmentTabsComponent", "Ignoring Menu ID: " + menuItem.getId());
                    }
                }
                // The new model is stored on the activity before the adapter and strip are
                // rebuilt, so handleDeepLink and onStart use the new tab list.
                TabModel<BaseTabFragment> tabModel = new TabModel<>(applicationContext, arrayList);
                mainActivity.tabs = tabModel;
                // Built on the activity's support fragment manager; setting it replaces the
                // pager's previous adapter on every menu update.
                EpgBatch fragmentPagerAdapter = new EpgBatch(mainActivity, mainActivity.getSupportFragmentManager(), tabModel);
                mainActivity.viewPager.setAdapter(fragmentPagerAdapter);
                TabOverlayHelper.setupTabs(mainActivity.tabLayout, mainActivity.viewPager, tabModel, R.layout.layout_tab);
                TabLayout tabLayout = mainActivity.tabLayout;
                // A null tab layout skips the width fitting and keeps only the new adapter.
                if (tabLayout != null) {
                    // Switches to fixed tabs when they all fit on the screen
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    // Measure specs of 0 mean UNSPECIFIED, so the measured width is the natural
                    // width of all tabs in scrollable mode.
                    tabLayout.measure(0, 0);
                    int measuredWidth = tabLayout.getMeasuredWidth();
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((WindowManager) mainActivity.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
                    // Tablets compare against the longer screen side and phones against the
                    // shorter one. On a 1080x2340 phone the limit is 1080, so tabs measuring 900
                    // px become fixed and tabs measuring 1200 px stay scrollable.
                    int iMax = AppManager.isTablet() ? Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) : Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    if (measuredWidth < iMax) {
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                        ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
                        // Fixed mode with fill gravity spreads the tabs over the available width,
                        // so the layout is widened to MATCH_PARENT.
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        tabLayout.setLayoutParams(layoutParams);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // The Boolean is unboxed here, so a null value would throw.
                boolean zBooleanValue = ((Boolean) value).booleanValue();
                MobilePlaybackFragment mobilePlaybackFragment = (MobilePlaybackFragment) this.target;
                PlaybackSessionModel playbackModel = mobilePlaybackFragment.getPlaybackModel();
                ContentData channelContent = playbackModel != null ? playbackModel.channelContent : null;
                // Only a false value for content that isOutOfHomeRestricted stops playback; a true
                // value or an unrestricted channel does nothing.
                if (!zBooleanValue && mobilePlaybackFragment.isOutOfHomeRestricted(channelContent)) {
                    MediaStats mediaStats = AppLogger.getInstance().mediaStats;
                    MediaStats.EndReason endReason = MediaStats.EndReason.SYSTEM_INTERRUPT;
                    // The end reason goes to the global media stats and, when a session with a
                    // player exists, to that player's stats too, both tagged
                    // outofhome_restrictions.
                    mediaStats.setEndReason(endReason, "outofhome_restrictions");
                    PlaybackSession playbackSession = app.media.PlaybackSession.getInstance().getSession();
                    if (playbackSession != null) {
                        BasePlayer reporter = playbackSession.getPlayer();
                        if (reporter != null) {
                            reporter.getMediaStats().setEndReason(endReason, "outofhome_restrictions");
                        }
                    }
                    mobilePlaybackFragment.onResumeContent();
                    ProfileManager profileManager = mobilePlaybackFragment.profileManager;
                    // Profile-restricted users get the profile manager's own alert and return
                    // early; all others get the non-cancelable out-of-home alert built below.
                    if (profileManager.isUserRestrictedInOOH()) {
                        profileManager.showNoOutOfHomeRightAlert();
                        return;
                    }
                    SimpleAlert.SimpleAlertBuilder simpleAlertBuilder = new SimpleAlert.SimpleAlertBuilder();
                    simpleAlertBuilder.titleId = R.string.alert_out_of_home_title;
                    simpleAlertBuilder.messageId = R.string.alert_out_of_home_message;
                    RequestTag requestTag = new RequestTag("MED");
                    requestTag.sequence = 22;
                    simpleAlertBuilder.code = requestTag.buildKey();
                    simpleAlertBuilder.makeNonCancelable();
                    simpleAlertBuilder.dismissListener = new DismissListener(mobilePlaybackFragment, 1);
                    simpleAlertBuilder.showAlert();
                    return;
                }
                return;
            default:
                // The recordings kind expects RecordedData; its shouldRefresh flag is checked only
                // while tab 1 is selected.
                ManageRecordingsViewModel.RecordedData recordedData = (ManageRecordingsViewModel.RecordedData) value;
                final ManageRecordingsFragment2 manageRecordingsFragment2 = (ManageRecordingsFragment2) this.target;
                // Reloads only when tab 1 is selected and either a refresh is requested or the
                // grid has no selection, which it marks as -1.
                if (manageRecordingsFragment2.recordingsPresenter.selectedTab == 1 && (recordedData.shouldRefresh || manageRecordingsFragment2.gridFragment.selectedPosition == -1)) {
                    manageRecordingsFragment2.loadTab(1);
                    // Selects row 1 unless the adapter has exactly one row; for example, with 3
                    // rows row 1 is selected, and with 1 row the selection is left alone.
                    if (manageRecordingsFragment2.rowsAdapter.size() != 1) {
                        manageRecordingsFragment2.gridFragment.setSelectedPosition(1, true);
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Arguments come as target first, then kind, the reverse of the field order.
     */
    public MainObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
