/*
 * Converts a details search response straight into a SearchPage, with no further lookups. Each
 * hit's result becomes ContentData through ContentDataMapper. The page keeps the response total
 * and a has-more flag based on the offset given at construction.
 */
package app.search;

import io.reactivex.rxjava3.functions.Function;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchHitDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DetailsMapper implements Function {

    public final int offset;

    public DetailsMapper(int i) {
        this.offset = i;
    }

    @Override
    public final Object apply(Object obj) {
        List listContent;
        SearchDetailsResponse searchDetailsResponse = (SearchDetailsResponse) obj;
        if (searchDetailsResponse == null || searchDetailsResponse.hits == null) {
            // A null response or hit list gives an empty page: total 0, no items and no more
            // pages.
            return new SearchPage();
        } else {
            // Uses the raw hit count, including hits skipped below. Example: total 25, offset 20
            // and 5 hits gives 25 > 25, which is false, so this is the last page.
            boolean hasMore = searchDetailsResponse.total > this.offset + searchDetailsResponse.hits.size();
            ArrayList listContent2 = new ArrayList();
            Iterator hitIterator = searchDetailsResponse.hits.iterator();
            while (hitIterator.hasNext()) {
                SearchHitDetails searchHitDetails = (SearchHitDetails) hitIterator.next();
                // Null hits and hits without a result are skipped, so the page can hold fewer
                // items than there are hits.
                if (searchHitDetails != null) {
                    SearchHitDetails.Result result = searchHitDetails.result;
                    if (result != null) {
                        ContentData contentData = ContentDataMapper.fromSearchResult(result);
                        listContent2.add(contentData);
                    }
                }
            }
            listContent = listContent2;
            return new SearchPage(searchDetailsResponse.total, listContent, hasMore);
        }
    }
}
