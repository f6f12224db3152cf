/*
 * Base type for the pages held in a BaseTabActivity tab model. Subclasses supply a title and
 * navigation handling, and may override onTabShown and onDeepLink, which do nothing by default.
 * BaseTabActivity calls onDeepLink with the path when a deep link resolves to this fragment's tab.
 * Each instance takes the localized strings and preferences when it is constructed.
 */
package com.symerex.client.connect.mobile;

import androidx.fragment.app.Fragment;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.AppPreferences;
import app.disk.LocalizedStrings;

public abstract class BaseTabFragment extends Fragment {


    public String tag;
    public int position;
    public final LocalizedStrings resourceProvider = AppManager.dependencies.getLocalizedStrings();
    public final AppPreferences preferences = AppPreferences.getInstance();
    public boolean active = true;
    public boolean paused = false;
    public boolean selected;

    public abstract String getTitle();

    public abstract void onNavigate(String navigationBarSelectedItem);

    public void onTabShown() {
    }

    public void onDeepLink(String path) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext();
    }
}
