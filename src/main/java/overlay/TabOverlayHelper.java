package overlay;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.symerex.client.connect.mobile.R;

import app.ui.recording.TabModel;

/**
 * Puts the tabs of a tab model on a tab strip tied to its pager: one tab view a tab, inflated from
 * the given layout, with the tab's title, or only its icon when the tab is icon-only.
 */
public final class TabOverlayHelper {

    private TabOverlayHelper() {
    }

    public static void setupTabs(TabLayout tabLayout, ViewPager viewPager, TabModel<?> tabs, int tabLayoutRes) {
        tabLayout.setupWithViewPager(viewPager);
        LayoutInflater inflater = LayoutInflater.from(tabLayout.getContext());
        int count = Math.min(tabLayout.getTabCount(), tabs.items.size());
        for (int i = 0; i < count; i++) {
            TabModel.TabItem item = tabs.items.get(i);
            View view = inflater.inflate(tabLayoutRes, tabLayout, false);
            if (item.tabId > 0) {
                view.setId(item.tabId);
            }
            TextView title = view.findViewById(android.R.id.text1);
            ImageView icon = view.findViewById(R.id.icon);
            title.setText(item.title);
            if (item.iconOnly && item.iconRes > 0 && icon != null) {
                icon.setImageResource(item.iconRes);
                icon.setVisibility(View.VISIBLE);
                title.setVisibility(View.GONE);
                view.setContentDescription(item.title);
            }
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(view);
            }
        }
    }
}
