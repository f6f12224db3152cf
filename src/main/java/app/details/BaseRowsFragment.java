package app.details;

import android.os.Bundle;
import android.view.View;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import app.epg.ProfileDataStore;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.scheduler.AndroidSchedulers;
import app.series.ContentDataSource2;
import app.tv.filter.ContentItem;
import app.tv.filter.ContentRowItem;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.tv.BrowseController;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;

/**
 * Base rows fragment that fills its rows adapter from a content observable.
 */
public abstract class BaseRowsFragment extends RowsSupportFragment {

    public TvControllerFragment controller;
    public ContentData contentData;
    public ArrayObjectAdapter rowsAdapter;
    public ContentDataSource2 dataProvider;
    public BrowseController navigator;

    public static final int DEFAULT_ROW_INDEX = 0;

    private Disposable contentDisposable;

    /**
     * Creates the data provider for this fragment.
     */
    public abstract ContentDataSource2 createDataProvider();

    /**
     * Gets the observable emitting the row items.
     */
    public abstract Observable<ContentData> getContentObservable();

    /**
     * Creates the presenter selector for the rows adapter.
     */
    public abstract ClassPresenterSelector createRowPresenter();

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The data provider is created before the row presenter and content observable are
        // requested, so both can use it.
        dataProvider = createDataProvider();

        // instantiate the root rows adapter
        rowsAdapter = new ArrayObjectAdapter(createRowPresenter());

        setAdapter(rowsAdapter);

        // Emitted items are discarded; only completion or error is observed: on completion the rows
        // are added from the data provider's lists (DispatchRunnable kind 1). Work runs on the
        // background scheduler, and results arrive on the main thread.
        Completable completable = getContentObservable().ignoreElements()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
        contentDisposable = completable.subscribe(
            new app.stats.DispatchRunnable(this, 1),
            (error) -> {
                // Errors are only logged. There is no retry and no user-visible message.
                TvAppLogger.e(getClass(), "Error retrieving content ", error);
            }
        );
    }

    @Override
    public void onDestroyView() {
        if (contentDisposable != null) {
            contentDisposable.dispose();
            contentDisposable = null;
        }
        super.onDestroyView();
    }

    /**
     * Adds the items to the rows adapter; the first item is added as a row with a header.
     */
    public final void addContentRows(String rowTitle, String rowBundle, ArrayList<ContentData> rows) {
        // An empty list adds nothing.
        for (ContentData item : rows) {
            // An item gets a header row whenever it equals the first element, so duplicates of it
            // do too: [A, B, A] adds A with a header, B plain, then A with a header again.
            if (rows.get(DEFAULT_ROW_INDEX).equals(item)) {
                ProfileDataStore profileData = new ProfileDataStore(rowTitle, 0);
                // The bundle is stored only when non-empty; otherwise the store keeps its
                // constructed value.
                if (StringUtils.isNotEmpty(rowBundle)) {
                    profileData.store = rowBundle;
                }
                ContentRowItem rowItem = new ContentRowItem(profileData);
                rowItem.content = item;
                rowItem.rowContent = item.getRowContent();
                rowsAdapter.add(rowItem);
            } else {
                rowsAdapter.add(new ContentItem(item));
            }
        }
    }
}
