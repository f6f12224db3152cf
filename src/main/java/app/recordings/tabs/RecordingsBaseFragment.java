package app.recordings.tabs;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.browse.BrowseBaseFragment;
import app.epg.ServiceHolder;
import app.movies.MovieRecordingDetailsFragment;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.datasources.RecordingRequestData;
import com.symerex.client.connect.core.datasources.RecordingRequestType;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;

/**
 * One full list of the TV recordings screen, opened by its row's "See More" (ManageRecordingsFragment2)
 * or by a home section of recent recordings (SectionsBaseFragment): a grid of every recorded
 * (tab 1) or scheduled (tab 2) recording of one kind, paged 30 at a time from the recordings
 * source. A click opens the recording's actions: a movie's overlay, or a series' or episode's
 * details, as on the recordings screen; with showDetails off the grid's own inline info opens instead.
 */
public abstract class RecordingsBaseFragment extends BrowseBaseFragment {

    /** 1 = recorded, 2 = scheduled: picks the source and the empty message, and goes to details as RecordingDetailsType. */
    public final int recordingsTab;

    /** Which recordings of the tab the list holds. */
    public final RecordingRequestType requestType;

    /** Whether a click opens the recording's actions (else the base grid's inline info). */
    public boolean showDetails = true;

    protected RecordingsBaseFragment(int recordingsTab, RecordingRequestType requestType) {
        this.recordingsTab = recordingsTab;
        this.requestType = requestType;
        pageSize = 30;
    }

    /** The string id of the list's name (its row header on the recordings screen). */
    public abstract int getNameResId();

    @Override
    public ServiceHolder createContentSource() {
        ContentDataSource source = ContentDataSourceFactory.createSource2(recordingsTab == 1
                ? ContentDataSource.Type.RECENTLY_RECORDED : ContentDataSource.Type.SCHEDULED_RECORDINGS);
        source.setLimit(pageSize);   // the recordings sources ask for `limit` items a page (0: none), as the see-all page sets it
        return new ServiceHolder(5, source, new RecordingRequestData(requestType, "", "", ""));
    }

    @Override
    public String getEmptyMessage() {
        return AppManager.dependencies.getLocalizedStrings().resolveString(recordingsTab == 2 ? 2132018850 : 2132018769);
    }

    @Override
    public String getSectionName() {
        return AppManager.dependencies.getLocalizedStrings().resolveString(getNameResId());
    }

    @Override
    public ContentInfo.ReferrerCategoryType getReferrerCategory() {
        return ContentInfo.ReferrerCategoryType.RECORDINGS;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder viewHolder, Object obj, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (!showDetails || !(obj instanceof ContentData)) {
            super.onItemClicked(viewHolder, obj, rowViewHolder, row);
            return;
        }
        ContentData asset = (ContentData) obj;
        if (requestType == RecordingRequestType.INDIVIDUAL_MOVIES) {
            MovieRecordingDetailsFragment fragment = new MovieRecordingDetailsFragment();
            fragment.contentData3 = asset;
            fragment.title = recordingsTab == 1 ? "Movie Recording Actions/Recorded" : "Movie Recording Actions/Scheduled";
            // The grid behind the overlay is hidden from accessibility services while it shows.
            getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            uiInterface.showOverlay(fragment);
        } else {
            Bundle extras = new Bundle();
            extras.putBoolean("NavigateToRecordingDetails", true);
            extras.putInt("RecordingDetailsType", recordingsTab);
            uiInterface.showDetails(asset, extras);
        }
    }
}
