/*
 * Connects the inline controller to its BrowseBaseFragment. It supplies the rows fragment, shows
 * the title view while an inline view attaches with the first row selected, and hides it on
 * detach. It opens clicked content with an optional network label and logs the choice. It also
 * refreshes the selected row when the inline row is dismissed.
 */
package app.browse;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;

import app.cymevan.CymeVanFactory;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AnalyticsLogger;
import com.symerex.client.connect.core.ui.ContentLabels;

import tv.inline.CymeVanView;

public final class BrowseListenerAdapter extends CymeVanFactory.CymeVanCallback {

    public final BrowseBaseFragment owner;

    public BrowseListenerAdapter(BrowseBaseFragment fragment) {
        owner = fragment;
    }

    @Override
    public final RowsSupportFragment get() {
        // Requires browseAllFragment, which the owner sets in onViewCreated.
        return owner.browseAllFragment.getRowsSupportFragment();
    }

    @Override
    public final void attachView(CymeVanView view) {
        if (owner.browseAllFragment.getSelectedPosition() == 0) {
            View header = owner.browseAllFragment.getTitleView();
            if (header != null) {
                header.setVisibility(View.VISIBLE);
            }
        }
        AnalyticsLogger.getInstance().contentInfo.updateContentData(owner.contentData);
    }

    /** The presenter's content click (CymeVanFactory): opens the item as onContentClick does. */
    @Override
    public final void onContentLoaded(ContentData data) {
        onContentClick(data);
    }

    @Override
    public final void onContentClick(ContentData data) {
        Bundle bundle = new Bundle();

        // The label comes from the item and the owner's sectionName; the bundle carries it only
        // when the lookup returns a value.
        String network = ContentLabels.NetworkLabelResolver.resolve(data, owner.sectionName);
        if (network != null) {
            bundle.putString("network", network);
        }

        owner.uiInterface.openContent(data, bundle);
        owner.logContentSelection(data);
    }

    @Override
    public final void onRowDismiss() {
        // selectedRow was stored by the owner's onItemClicked.
        owner.inlineController.notifyRowChanged(owner.selectedRow);
    }

    @Override
    public final void detachView(CymeVanView view) {
        if (owner.browseAllFragment.getSelectedPosition() == 0) {
            View header = owner.browseAllFragment.getTitleView();
            if (header != null) {
                header.setVisibility(View.INVISIBLE);
            }
        }
    }
}
