/*
 * Relays events from an inline player back to the SectionsBaseFragment it was built with, as
 * SectionsBaseFragment.onCreateView does. The player asks it for the host's rows fragment and
 * tells it when the info view is shown or hidden, so the title view and scroll strategy can be
 * switched. It also asks it to bind the clicked row once ready and hands it loaded content to open
 * as details. It reads host state set elsewhere: rowIndex and selectedSection from the host's
 * onItemClicked, and contentData from onItemSelected.
 */
package app.cymevan;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ListRow;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.connect.core.ui.ContentLabels;

import tv.inline.CymeVanView;

public final class ModulesCallbacks extends CymeVanFactory.CymeVanCallback {
    public final SectionsBaseFragment host;

    public ModulesCallbacks(SectionsBaseFragment fragment) {
        this.host = fragment;
    }

    @Override
    public final RowsSupportFragment get() {
        return this.host.modules.getRowsSupportFragment();
    }

    @Override
    public final void onHidden(CymeVanView infoView) {
        SectionsBaseFragment sectionsFragment = this.host;
        // The title view is made visible again only when position 0 is selected; onShown always hides it.
        if (sectionsFragment.modules.getSelectedPosition() == 0) {
            sectionsFragment.modules.getTitleView().setVisibility(View.VISIBLE);
        }
        // Reapplies the full-bleed focus scroll strategy, then reports the last selected item
        // (host.contentData, set in onItemSelected) to the content logger.
        sectionsFragment.applyFullBleedScroll();
        AppLogger.getInstance().contentInfo.updateContentData(sectionsFragment.contentData);
    }

    @Override
    public final void onShown(CymeVanView infoView) {
        this.host.modules.getTitleView().setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onReady() {
        SectionsBaseFragment sectionsFragment = this.host;
        // rowIndex is the row of the last click; only ListRow rows are bound, and other row kinds
        // are left alone.
        if (sectionsFragment.rowsAdapter.get(sectionsFragment.rowIndex) instanceof ListRow) {
            ListRow listRow = (ListRow) sectionsFragment.rowsAdapter.get(sectionsFragment.rowIndex);
            sectionsFragment.inlinePlayer.bindRow(listRow);
        }
    }

    @Override
    public final void onContentLoaded(ContentData data) {
        Bundle bundle = new Bundle();
        SectionsBaseFragment sectionsFragment = this.host;
        String networkLabel = ContentLabels.NetworkLabelResolver.resolve(data, sectionsFragment.networkId);
        // A null label leaves "network" out of the bundle rather than storing null.
        if (networkLabel != null) {
            bundle.putString("network", networkLabel);
        }
        sectionsFragment.uiInterface.openDetails(data, bundle);
        // Details always open, but navigation logging needs both a non-null item and a
        // selectedSection, which the host's onItemClicked clears and sets on each click.
        if (sectionsFragment.selectedSection != null && data != null) {
            NavigationInfo navigationInfo = AppLogger.getInstance().navigationInfo;
            // Reset first so fields from a previous tile don't carry over into this one.
            navigationInfo.resetNavigationInfo();
            navigationInfo.TileType = NavigationInfo.getTileType(data);
            navigationInfo.TileName = data.title;
            navigationInfo.TemplateID = sectionsFragment.referrer.ReferrerSourceTemplateId;
            navigationInfo.ItemPosition = sectionsFragment.referrer.ReferrerSourceListItemPosition;
            AppLogger.getInstance().contentInfo.fillTileSelectedContentInfo(data);
            AppLogger.getInstance().referrerInfo.fillWith(sectionsFragment.referrer);
        }
    }
}
