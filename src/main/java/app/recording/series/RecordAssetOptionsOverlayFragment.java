/*
 * Overlay that inflates its layout and puts a RecordingOptionsFragment into a child container,
 * passing on the navigator, controller and asset. asset must be set before onViewCreated, the only
 * place it is read.
 */
package app.recording.series;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.details.BaseRowsFragment;
import app.screens.PlaybackBaseFragment;

import com.symerex.client.connect.core.datasources.ContentData;

public class RecordAssetOptionsOverlayFragment extends PlaybackBaseFragment {

    public ContentData asset;

    @Override
    public final String getTitle() {
        return "Record Asset Options Overlay";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isInitialized = true;

        return inflater.inflate(2131624412, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentManager manager = getChildFragmentManager();

        // When the child manager already holds the options fragment under this tag, nothing is
        // added and the fields below are not assigned again.
        if (manager.findFragmentByTag("RecordAssetOptionsOverlayTag") == null) {
            BaseRowsFragment optionsFragment = new RecordingOptionsFragment();
            optionsFragment.navigator = uiInterface;
            optionsFragment.controller = controlsInterface;
            optionsFragment.contentData = asset;

            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(2131428573, optionsFragment, "RecordAssetOptionsOverlayTag");
            // commit is asynchronous, so the child is added after this method returns.
            transaction.commit();
        }
    }
}
