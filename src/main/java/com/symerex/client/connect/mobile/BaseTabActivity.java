/*
 * Sets up a tabbed main screen on top of BaseDetailActivity. onCreate inflates the layout, lets
 * the subclass create viewPager and tabLayout through initViews2, wires the navigation drawer and
 * lifecycle callbacks on the MainActivity this instance must be, and then passes the launch intent
 * to handleDeepLink. handleDeepLink maps a URI path to a tab index and selects it in the pager. It
 * then either hands the path to that tab's fragment or keeps it in pendingDeepLink when no
 * fragment is stored yet. onStart reselects currentPosition, so a position chosen by a deep link
 * is applied again when the activity starts.
 */
package com.symerex.client.connect.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.ui.CustomSwipeViewPager;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.util.StringUtils;
import alert.ErrorAlert;
import app.guide.AppUtils;
import app.ui.recording.TabModel;


/**
 * Subclasses must assign viewPager and tabLayout inside initViews2, and the concrete class must
 * also be a MainActivity, because onCreate casts this to it.
 */
public abstract class BaseTabActivity extends BaseDetailActivity {
    public TabLayout tabLayout;
    public CustomSwipeViewPager viewPager;
    /**
     * Last chosen tab index; handleDeepLink writes it, and onStart reduces it modulo the tab count
     * before selecting it.
     */
    public int currentPosition;
    /**
     * Set when a deep link resolves to a tab with no fragment stored in tabs.fragments, keeping
     * the path and index that could not be passed to onDeepLink.
     */
    public PendingDeepLink pendingDeepLink;
    /**
     * Tab model read by onCreate only when non-null, while handleDeepLink reads its paths,
     * deepLinkPaths, items, fragments and context.
     */
    public TabModel<BaseTabFragment> tabs;
    public boolean deepLinkHandled;


    /**
     * Immutable pair of a deep-link path and the tab index it resolved to.
     */
    public final class PendingDeepLink {
        public final String path;
        public final int index;

        public PendingDeepLink(String path, int index) {
            this.path = path;
            this.index = index;
        }
    }

    /**
     * The returned activity receives the pager's page-change events, registered in onCreate.
     */
    public abstract MainActivity getMainActivity();

    /**
     * Path that handleDeepLink compares case-insensitively; a match selects tab 0.
     */
    public abstract String getDefaultPath();

    /**
     * Runs right after setContentView; if it leaves viewPager or tabLayout null, onCreate throws
     * IllegalStateException.
     */
    public abstract void initViews2();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_guide_libs_ui_main);
        initViews2();
        if (viewPager == null || tabLayout == null) {
            throw new IllegalStateException("ViewPager or Tab Layout must be initialize in initViews()");
        }
        viewPager.addOnPageChangeListener(getMainActivity());
        viewPager.setSwipe(false);
        // The cast succeeds only when the concrete subclass is a MainActivity; any other subclass
        // fails here with ClassCastException.
        MainActivity activity = (MainActivity) this;
        activity.menuEnabled = true;
        activity.drawerEnabled = true;
        activity.setupDrawer();
        // drawerEnabled is set to true before setupDrawer and read again here, so the drawer views
        // are wired only if setupDrawer leaves the flag set.
        if (activity.drawerEnabled) {
            activity.drawerLayout = findViewById(R.id.drawer_layout);
            activity.navigationView = findViewById(R.id.nav_view);
            // Content is drawn behind the system bars, and the navigation view gets its own insets
            // listener for that layout.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            NavigationView navigationView = activity.navigationView;
            AppUtils insetsListener = new AppUtils(29);
            ViewCompat.setOnApplyWindowInsetsListener(navigationView, insetsListener);
            activity.drawerLayout.setScrimColor(getResources().getColor(R.color.drawer_backgroundScrim));
            activity.menuLayout = findViewById(R.id.menu_layout);
            activity.menuLayout.setDrawerLayout(activity.drawerLayout);
            activity.drawerToggle = new MainDrawerToggle(activity, activity, activity.drawerLayout);
            // Registers the toggle as a drawer listener
            activity.drawerLayout.addDrawerListener(activity.drawerToggle);
        }
        // Registered on the application, so the callbacks see every activity that starts in the
        // process, not only this one.
        activity.lifecycleCallbacks = new EpgDmaLifecycleCallbacks(activity);
        getApplication().registerActivityLifecycleCallbacks(activity.lifecycleCallbacks);
        if (tabs != null) {
            // Zero or one tab hides the strip and two or more show it; for example 1 item gives
            // GONE and 2 give VISIBLE.
            tabLayout.setVisibility(tabs.items.size() <= 1 ? View.GONE : View.VISIBLE);
        }

        // Runs last because handleDeepLink needs viewPager and tabs to be ready.
        handleDeepLink(getIntent());
    }


    @Override
    public void onStart() {
        super.onStart();
        // For example, currentPosition 5 with 3 tabs selects index 2; an empty or missing model
        // skips the selection, which avoids a division by zero.
        if (tabs != null && tabs.items.size() != 0) {
            // Keeps the index within the current tab count
            int protectedPosition = currentPosition % (tabs.items.size());
            // Updating currentFragmentClass here keeps getSimpleTabName and
            // EpgDmaLifecycleCallbacks in step with the selected tab.
            currentFragmentClass = tabs.items.get(protectedPosition).fragmentClass;
            viewPager.setCurrentItem(protectedPosition);

        }
    }

    /**
     * A null intent is ignored. A path is tried against the default path first, then as an exact
     * key in tabs.paths or tabs.deepLinkPaths, then against the recordings fallback. If none of
     * these matches, an error alert is shown.
     */
    public final void handleDeepLink(Intent intent) {
        if (intent == null) {
            return;
        }

        Uri data = intent.getData();

        if (data != null && data.getPath() != null) {
            String path = data.getPath();
            AppLogger.getInstance().debug(getClass().getSimpleName(), "checkDeepLinkData Path {} ", path);

            // Case-insensitive, unlike the exact-key map lookups below, so the default path in any
            // letter case selects tab 0.
            if (path.equalsIgnoreCase(getDefaultPath())) {
                currentPosition = 0;
                viewPager.setCurrentItem(currentPosition, true);
            } else {
                if (tabs.paths.containsKey(path) || tabs.deepLinkPaths.containsKey(path)) {
                    currentPosition = tabs.indexOf(path);
                    viewPager.setCurrentItem(currentPosition, true);
                } else {
                    // Looks for the recordings tab when the path points into it
                    int indexOfDeepLinkFragment = -1;
                    // Takes the first tab whose fragment class name contains
                    // ManageRecordingsContainerFragment, and only if the path contains that string
                    // resource from the model's context. MainObserver passes the same resource id
                    // to the dvr tab item.
                    for (int i = 0; i < tabs.items.size(); i++) {
                        if (String.valueOf(tabs.items.get(i).fragmentClass).contains("ManageRecordingsContainerFragment")
                                && path.contains(tabs.context.getString(2132018236))) {
                            indexOfDeepLinkFragment = i;
                            break;
                        }
                    }
                    if (indexOfDeepLinkFragment != -1) {
                        currentPosition = indexOfDeepLinkFragment;
                        viewPager.setCurrentItem(indexOfDeepLinkFragment, true);
                        // Fragments are keyed by tab index; when none is stored, the path is kept
                        // in pendingDeepLink instead of being dropped.
                        BaseTabFragment fragment = (BaseTabFragment) tabs.fragments.getOrDefault(currentPosition, null);
                        if (fragment != null) {
                            fragment.onDeepLink(path);
                        } else {
                            pendingDeepLink = new PendingDeepLink(path, currentPosition);
                        }
                    } else {
                        // Any path not matched above shows a DEEPLINK_ERROR alert whose dismiss
                        // listener is built from this activity.
                        ErrorAlert.ErrorAlertBuilder errorAlertBuilder = new ErrorAlert.ErrorAlertBuilder(ErrorType.DEEPLINK_ERROR);
                        errorAlertBuilder.dismissListener = new ActivityDismissListener(this, 0);
                        errorAlertBuilder.showAlert();
                    }
                }
            }
        }

        // Extras are checked independently of the URI, so a goto_app_extra_uri value is launched
        // as an ACTION_VIEW intent limited to this app's package even after a path was handled.
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("goto_app_extra_uri")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString("goto_app_extra_uri"))).setPackage(getPackageName()));
        }
    }

    /**
     * Returns the part after the last dot, for example a.b.LiveFragment gives LiveFragment. A name
     * without a dot is returned unchanged, and a name StringUtils.isEmpty treats as empty gives
     * EMPTY_TAG.
     */
    public final String getSimpleTabName() {
        return StringUtils.isEmpty(currentFragmentClass) ? "EMPTY_TAG" : currentFragmentClass.contains(".") ? currentFragmentClass.substring(currentFragmentClass.lastIndexOf(".") + 1) : currentFragmentClass;
    }
}
