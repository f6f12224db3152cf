/*
 * Applies two kinds of pushed data to the home fragment, chosen by `kind`. Kind 0 takes a channel
 * list: it fills the content row on first load, or passes later lists on, then reports that the
 * rows have loaded. Any other kind takes an ad data event: it marks the ad refresh as received and
 * idle, then shows the ads or clears them.
 */
package app.screens;

import androidx.leanback.widget.ListRow;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.tv.hpt.model.AdDataModel;
import com.symerex.client.connect.tv.hpt.model.AdRefreshStateHolder;
import com.symerex.client.connect.tv.hpt.ui.AdDataEvent;
import com.symerex.client.util.StringUtils;

import app.epg.ProfileDataStore;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public final class HomeDataConsumer implements Consumer {

    /**
     * 0 treats the value as a channel list; any other value treats it as an `AdDataEvent`.
     */
    public final int kind;
    public final HomeFragment home;

    public HomeDataConsumer(HomeFragment home, int kind) {
        this.kind = kind;
        this.home = home;
    }

    @Override
    public final void accept(Object obj) {
        HomeFragment home = this.home;
        switch (kind) {
            case 0:
                List channels = (List) obj;
                home.getClass();
                // An empty list shows the empty state, but `onRowsLoaded` still runs below.
                if (channels.isEmpty()) {
                    home.showEmptyState();
                } else {
                    // Only the first non-empty list fills the adapter directly. Later non-empty
                    // lists go to `contentAdapter.l` instead.
                    if (home.contentAdapter.size() == 0) {
                        home.contentAdapter.addAll(0, channels);
                        // A new `ListRow` is built, stored in `home.row` and inserted at index 2
                        // of `rowsAdapter` only when `home.row.a` is null.
                        if (home.row.a == null) {
                            ListRow listRow = new ListRow(new ProfileDataStore(AppManager.dependencies.getResourceProvider().getString(2132018753), 0), home.contentAdapter);
                            home.row = listRow;
                            home.rowsAdapter.add(2, listRow);
                        }
                        // Passing false asks for row 1 to be faded to half alpha after 50 ms, if
                        // `rowsAdapter` has more than one row.
                        home.rowsPresenter.schedulePreview(home.rowsAdapter, home.rowsView, false);
                    } else if (StringUtils.isNotEmpty(channels)) {
                        home.contentAdapter.l(channels, new io.reactivex.rxjava3.internal.util.d_2());
                    }
                }
                home.onRowsLoaded();
                break;
            default:
                AdDataEvent adDataEvent = (AdDataEvent) obj;
                home.getClass();
                HomeFragment.logMessage("Received Ad Data");
                home.adRefresh.onDataReceived();
                AdRefreshStateHolder adRefreshStateHolder = home.adRefresh.refreshStateHolder;
                // The refresh state returns to IDLE on every ad event, whether or not it carries
                // items.
                adRefreshStateHolder.refreshState = AdDataModel.ADRefreshState.IDLE;
                if (StringUtils.isNotEmpty(adDataEvent.items)) {
                    // The selection index is reset to -1 before new items are shown; an event with
                    // no items clears the ads instead.
                    home.adState.selectedIndex = -1;
                    home.showAdData(adDataEvent, false);
                } else {
                    home.clearAdData();
                }
                break;
        }
    }
}
