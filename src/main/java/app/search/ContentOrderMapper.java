/*
 * Reorders fetched content to match a list of ids and wraps it in a SearchPage. The total and the
 * has-more flag come from the search response, together with the request's offset.
 */
package app.search;

import io.reactivex.rxjava3.functions.Function;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.data.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ContentOrderMapper implements Function {

    public final ArrayList orderedIds;
    public final SearchResponse searchResponse;
    public final SearchRequest request;

    public ContentOrderMapper(ArrayList arrayList, SearchResponse searchResponse, SearchRequest searchRequest) {
        this.orderedIds = arrayList;
        this.searchResponse = searchResponse;
        this.request = searchRequest;
    }

    @Override
    public final Object apply(Object obj) {
        List<ContentData> content = (List) obj;
        ArrayList orderedContent = new ArrayList();
        HashMap contentMap = new HashMap();
        for (ContentData item : content) {
            // If two items share a contentId, the later one wins.
            contentMap.put(item.contentId, item);
        }
        for (String id : (ArrayList<String>) this.orderedIds) {
            ContentData item = (ContentData) contentMap.get(id);
            // Ids with no fetched content are dropped, so the page may hold fewer items than there
            // are ids.
            if (item != null) {
                orderedContent.add(item);
            }
        }
        int total = this.searchResponse.total;
        String offsetStr = (String) this.request.params.get("offset");
        Integer offset = (offsetStr != null) ? Integer.parseInt(offsetStr) : null;
        // Counts the response's hits, not the kept items. Example: total 50, offset "20" and 20
        // hits gives 50 > 40, true; offset "30" gives 50 > 50, false.
        boolean hasMore = total > offset + this.searchResponse.hits.size();
        return new SearchPage(this.searchResponse.total, orderedContent, hasMore);
    }
}
