/*
 * Callback for the inline preview module that EpgGuideFragment builds. When content finishes
 * loading, it copies the fragment's referrer details into the logger and opens the content tagged
 * as catch-up. When info is shown, it logs the fragment's selected item, which may be null.
 */
package app.dispatch4;

import android.os.Bundle;

import app.cymevan.CymeVanFactory;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;

import tv.inline.CymeVanView;

public final class ContentActionCallback extends CymeVanFactory.CymeVanCallback {

    public final EpgGuideFragment fragment;

    public ContentActionCallback(EpgGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onContentLoaded(ContentData contentData) {
        AppLogger.getInstance().referrerInfo.fillWith(fragment.referrerInfo);
        Bundle bundle = new Bundle();
        bundle.putString("recordingtype", "catchup");
        fragment.contentRepository.openContent(contentData, bundle);
    }

    @Override
    public final void onInfoShown(CymeVanView cymeVanView) {
        AppLogger.getInstance().contentInfo.updateContentData(fragment.selectedContent);
    }
}
