package app.data;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.util.ContentRefUtils;
import com.symerex.client.rest.data.sharedref.SharedRef;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * The content of items known only by their ids: one shared-ref details request for all of them
 * (ids comma-joined, for the active profile), each shared ref as a ContentData, in the answer's
 * order. No ids give no request and no items.
 */
public final class ContentRepository {

    public Observable<ContentData> fetch(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return Observable.empty();
        }
        String profileId = AppManager.dependencies.getProfileManager().getActiveProfileId();
        return ContentRefUtils.fetchSharedRefDetails(StringUtils.join(",", ids), profileId, null, false)
                .concatMapIterable(response -> response.shared_refs == null ? java.util.Collections.<SharedRef>emptyList() : response.shared_refs)
                .map(ContentDataMapper::fromSharedRef);
    }

    /**
     * The featured page's reload when the sections with these ids changed (live-now, resume-watching, ...): the
     * mobile featured screen of the aggregator (AggregatorDataSource, FEATURED), each tile group's label then its items.
     */
    @SuppressWarnings("unchecked")
    public Observable<ContentData> loadEntities(String[] ids) {
        return ContentDataSourceFactory.createSource2(ContentDataSource.Type.AGGREGATOR_LIST)
                .load(new AggregatorRequest(Constants.AggregatorRequestType.FEATURED, null));
    }
}
