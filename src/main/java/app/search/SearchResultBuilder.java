/*
 * Last step of the details search chain: wraps the list it receives into a SearchPage. It reuses
 * the response's total and the has-more flag its caller computed rather than recounting.
 */
package app.search;

import io.reactivex.rxjava3.functions.Function;

import com.symerex.client.rest.data.SearchDetailsResponse;

import java.util.List;

public final class SearchResultBuilder implements Function {

    public final SearchDetailsResponse response;
    public final boolean hasMore;

    public SearchResultBuilder(boolean hasMore, SearchDetailsResponse searchDetailsResponse) {
        this.hasMore = hasMore;
        this.response = searchDetailsResponse;
    }

    @Override
    public final Object apply(Object obj) {
        List list = (List) obj;
        return new SearchPage(this.response.total, list, this.hasMore);
    }
}
