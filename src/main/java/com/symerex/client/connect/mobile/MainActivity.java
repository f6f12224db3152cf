package com.symerex.client.connect.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.BaseFragment;
import com.symerex.client.connect.core.UpdateListener;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.util.StartupScreen;
import com.symerex.client.connect.mobile.menu.MenuLayout;
import com.symerex.client.connect.mobile.search.suggestion.SuggestionFragment;

import alert.ErrorAlert;
import app.menu.MobileMenuViewModel;

/**
 * The phone's launcher and main screen. It is the startup screen: it shows the splash while the
 * start-up sequence runs, then the tabs built from the menu, with the side menu in a drawer.
 */
public class MainActivity extends BaseTabActivity implements StartupScreen, UpdateListener, ViewPager.OnPageChangeListener {

    /** Two back presses within this many milliseconds close the app. */
    public static final long EXIT_INTERVAL_MS = 2000L;

    /** 1 while a main screen is started, 0 otherwise. */
    public static int STATE;

    public boolean menuEnabled;
    public boolean drawerEnabled;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public MenuLayout menuLayout;
    public MainDrawerToggle drawerToggle;
    public EpgDmaLifecycleCallbacks lifecycleCallbacks;
    public EpgDmaManager epgDmaManager;
    public MobileMenuViewModel menuViewModel;
    /** When back was last pressed on the first tab, and how many presses led up to it. */
    public long timestamp;
    public int counter;
    public boolean ready;

    @Override
    public MainActivity getMainActivity() {
        return this;
    }

    @Override
    public String getDefaultPath() {
        return getString(R.string.tab_home_path);
    }

    @Override
    public void initViews2() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        // The search button opens the phone's search screen over the tabs; back closes it.
        findViewById(R.id.main_search).setOnClickListener(v -> getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content, new SuggestionFragment()).addToBackStack(null).commit());
    }

    @Override
    public String getScreenName() {
        return ready ? getSimpleTabName() : "Splash";
    }

    @Override
    public void refreshUI(String action) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onRefreshAction(new Intent(action));
            } else if (fragment instanceof BaseTabFragment) {
                // the tabs' pages take the refresh (REFRESH_UI, DMA_UPDATE) as a navigation
                ((BaseTabFragment) fragment).onNavigate(action);
            } else if (fragment instanceof com.symerex.client.connect.mobile.tablet.FeaturedFragment) {
                // the Home tab loads its rows again (a profile switch: the profile's Continue Watching)
                new app.lineup.ForwardingCallback(fragment, 2).accept(action);
            }
        }
    }

    @Override
    public ErrorAlert.ErrorListener getOnErrorListener() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        epgDmaManager = AppManager.getDependencies().getEpgDmaManager();
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    return;
                }
                onMainBack();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.splash_container, new SplashFragment())
                    .commitNow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start-up already done (a later launch, or back from another screen): no splash.
        AppLifecycle lifecycle = AppManager.getAppLifecycle();
        if (lifecycle != null && lifecycle.isStartupComplete()) {
            onReady();
        }
    }

    /**
     * The drawer holds the side menu whenever the menu is enabled.
     */
    public void setupDrawer() {
        drawerEnabled = menuEnabled;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(drawerEnabled);
            actionBar.setHomeButtonEnabled(drawerEnabled);
        }
    }

    /**
     * Start-up is complete (the start-up sequence's activity step tells the startup screen, an
     * UpdateListener): the splash goes and the tabs come from the menu.
     */
    @Override
    public void onReady() {
        if (ready || isFinishing()) {
            return;
        }
        ready = true;
        Fragment splash = getSupportFragmentManager().findFragmentById(R.id.splash_container);
        if (splash != null) {
            getSupportFragmentManager().beginTransaction().remove(splash).commitNowAllowingStateLoss();
        }
        findViewById(R.id.splash_container).setVisibility(View.GONE);
        menuViewModel = new ViewModelProvider(this).get(MobileMenuViewModel.class);
        menuViewModel.getMenuItems().observe(this, new MainObserver(this, 0));
        if (menuLayout != null) {
            menuLayout.loadMenuItems();
        }
        logScreenView();
    }

    @Override
    public void onStart() {
        super.onStart();
        STATE = 1;
    }

    @Override
    public void onStop() {
        STATE = 0;
        super.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (tabs != null) {
            handleDeepLink(intent);
        }
    }

    @Override
    public void onDestroy() {
        if (lifecycleCallbacks != null) {
            getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        super.onDestroy();
    }

    /**
     * Back closes the drawer, else goes to the first tab, else needs a second press within
     * EXIT_INTERVAL_MS to close the app.
     */
    public void onMainBack() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (ready && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (counter > 0 && now - timestamp <= EXIT_INTERVAL_MS) {
            counter = 0;
            timestamp = 0L;
            finish();
            return;
        }
        counter = 1;
        timestamp = now;
        Toast.makeText(this, R.string.back_again_to_exit, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        if (tabs != null && position < tabs.items.size()) {
            currentFragmentClass = tabs.items.get(position).fragmentClass;
        }
        epgDmaManager.setState("com.symerex.client.connect.mobile.epg.LiveContainerFragment".equals(currentFragmentClass)
                ? EpgDmaManager.EpgState.Active : EpgDmaManager.EpgState.Inactive);
        logScreenView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
