package media;

import app.search.SearchPage;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.SeriesResponse;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import java.util.Collections;
import java.util.List;

/**
 * The steps of a content lookup by id (core.util.ContentRefUtils.getContentData, its only user), a
 * raw Function as that file's Rx chains take it:
 * - kind 6 (arguments: the id, the ref type): the item of the VOD page the ids fetch gave, the one
 *   with the id, else the page's first; an empty page fails with a data error;
 * - kind 2 (arguments: the OnDemandApi that made the series request, the id): the series of the
 *   response, the one with the id, else the first; a response without series fails with a data
 *   error. The request is already made, so the api is only carried along.
 */
public final class ResultMapper implements Function {
    public final int kind;
    public final Object first;
    public final Object second;

    public ResultMapper(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object apply(Object input) {
        switch (kind) {
            case 6: {
                String id = (String) first;
                List<ContentData> items = ((SearchPage) input).items;
                if (items == null || items.isEmpty()) {
                    throw new SimpleException(ErrorType.DATA_ERROR, "Failed to find " + second + " with id = " + id);
                }
                for (ContentData item : items) {
                    if (id != null && id.equals(item.id)) {
                        return item;
                    }
                }
                return items.get(0);
            }
            case 2: {
                String id = (String) second;
                List<SeriesData> series = ((SeriesResponse) input).inventories;
                if (series == null) {
                    series = Collections.emptyList();
                }
                if (series.isEmpty()) {
                    return Observable.error(new SimpleException(ErrorType.DATA_ERROR, "Failed to find series with id = " + id));
                }
                for (SeriesData data : series) {
                    if (id != null && (id.equals(data.id) || id.equals(data.series_id))) {
                        return Observable.just(data);
                    }
                }
                return Observable.just(series.get(0));
            }
            default:
                throw new IllegalArgumentException("media.ResultMapper kind " + kind + " has no step");
        }
    }
}
