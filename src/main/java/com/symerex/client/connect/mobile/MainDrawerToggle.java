package com.symerex.client.connect.mobile;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer toggle of the main screen: opening the side menu brings its profile and items up to
 * date, closing it returns the menu to its item list.
 */
public final class MainDrawerToggle extends ActionBarDrawerToggle {

    public final MainActivity mainActivity;

    public MainDrawerToggle(MainActivity mainActivity, Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        this.mainActivity = mainActivity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (mainActivity.menuLayout != null) {
            mainActivity.menuLayout.refreshActiveProfile();
            mainActivity.menuLayout.loadMenuItems();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (mainActivity.menuLayout != null) {
            mainActivity.menuLayout.showMenuItems();
        }
    }
}
