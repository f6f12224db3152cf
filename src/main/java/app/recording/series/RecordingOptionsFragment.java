/*
 * Rows fragment that lists recording options for its contentData. createDataProvider wraps
 * contentData in a SharedAssetEpisodeSource, getContentObservable returns that provider's
 * observable, and createRowPresenter draws ContentRowItem and ContentItem rows with
 * ContentCardPresenter instances sharing the navigator and the RecordingProvider built in
 * onCreate. navigator and controller must be set before onCreate, since that provider is built
 * from them.
 */
package app.recording.series;

import android.os.Bundle;

import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ClassPresenterSelector;

import app.details.BaseRowsFragment;
import app.details.FocusablePresenter;
import io.reactivex.rxjava3.core.Observable;
import app.guide.AppUtils;
import app.series.ContentDataSource2;
import app.series.SharedAssetEpisodeSource;
import app.tv.filter.ContentItem;
import app.tv.filter.ContentRowItem;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;

public class RecordingOptionsFragment extends BaseRowsFragment {

    public RecordingProvider presenter;

    @Override
    public final ContentDataSource2 createDataProvider() {
        return new SharedAssetEpisodeSource(contentData);
    }

    @Override
    public final ClassPresenterSelector createRowPresenter() {
        ClassPresenterSelector rowSelector = new ClassPresenterSelector();
        // Only the ContentRowItem presenter gets the focusable header; ContentItem rows use a
        // second instance with its default header.
        RowPresenter presenterSelector = new ContentCardPresenter(navigator, presenter);
        presenterSelector.setHeaderPresenter(new FocusablePresenter(2131624389, false));
        rowSelector.addClassPresenter(ContentRowItem.class, presenterSelector);
        rowSelector.addClassPresenter(ContentItem.class, new ContentCardPresenter(navigator, presenter));
        return rowSelector;
    }

    @Override
    public final Observable<ContentData> getContentObservable() {
        return dataProvider.getObservable();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create recording presenter
        presenter = new RecordingProvider(getContext(), navigator, controller);
        presenter.actionMode = 6;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // update content tracking data
        AppLogger.getInstance().contentInfo.updateContentData(contentData);

        // log event
        AppUtils.logScreenView("Recording Program Options");
    }
}
