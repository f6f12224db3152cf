/*
 * Builds the pages of the main screen's tabs. The constructor fills in each tab item's missing
 * fragment class from TAB_FRAGMENTS, and getItem creates that class through the fragment factory
 * and sets its tag and position. instantiateItem records each live tab fragment in the tab model
 * and hands it the activity's pending deep link when the link targets that position. destroyItem
 * removes the record, so tabs.fragments holds only the pages the adapter currently has.
 */
package com.symerex.client.connect.mobile;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ui.recording.TabModel;

/**
 * Pager adapter of the main screen's tabs: each tab's fragment is made from the class its tab id
 * names, recorded in the tab model once it exists, and handed a deep link that waited for it.
 */
public final class EpgBatch extends FragmentStatePagerAdapter {

    /** Fragment class of each main-screen tab, by tab id. */
    public static final SparseArray<String> TAB_FRAGMENTS = new SparseArray<>();

    static {
        TAB_FRAGMENTS.put(R.id.tab_home, "com.symerex.client.connect.mobile.tablet.FeaturedFragment");
        TAB_FRAGMENTS.put(R.id.tab_guide, "com.symerex.client.connect.mobile.epg.LiveContainerFragment");
        TAB_FRAGMENTS.put(R.id.tab_dvr, "com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsContainerFragment");
        TAB_FRAGMENTS.put(R.id.tab_movies, "com.symerex.client.connect.mobile.movies.MoviesFragment");
    }

    public final BaseTabActivity activity;
    public final TabModel<BaseTabFragment> tabs;

    public EpgBatch(BaseTabActivity activity, FragmentManager fragmentManager, TabModel<BaseTabFragment> tabs) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
        this.tabs = tabs;
        for (TabModel.TabItem item : tabs.items) {
            if (item.fragmentClass == null) {
                // A class already set on the item is kept; only missing ones are looked up by tab
                // id.
                item.fragmentClass = TAB_FRAGMENTS.get(item.tabId);
            }
        }
    }

    @Override
    public int getCount() {
        return tabs.items.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabModel.TabItem item = tabs.items.get(position);
        Fragment fragment = activity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(activity.getClassLoader(), item.fragmentClass);
        if (fragment instanceof BaseTabFragment) {
            BaseTabFragment tab = (BaseTabFragment) fragment;
            // Only BaseTabFragment instances get a tag and position; other fragments are returned
            // as created.
            tab.tag = item.tag;
            tab.position = position;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment restored from saved state without calling getItem, so
        // registration happens here.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof BaseTabFragment) {
            BaseTabFragment tab = (BaseTabFragment) fragment;
            tabs.fragments.put(position, tab);
            BaseTabActivity.PendingDeepLink pending = activity.pendingDeepLink;
            if (pending != null && pending.index == position) {
                // The link is cleared before onDeepLink runs, so it is delivered once, and only to
                // the fragment at its target index.
                activity.pendingDeepLink = null;
                tab.onDeepLink(pending.path);
            }
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // When a page is destroyed its entry goes, so a tab shown again is registered anew by
        // instantiateItem.
        tabs.fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TabModel.TabItem item = tabs.items.get(position);
        // Icon-only tabs get no title text.
        return item.iconOnly ? null : item.title;
    }
}
