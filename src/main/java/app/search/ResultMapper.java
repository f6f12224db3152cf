/*
 * Switches on the kind given at construction to perform one of three unrelated conversions.
 */
package app.search;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import com.symerex.client.rest.data.SearchHitDetails;
import com.symerex.client.rest.data.SearchResponse;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class ResultMapper implements Function {

    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        List emptyList;
        List list;
        switch (this.kind) {
            // Kind 0 turns a page into an Observable of its items, or into an empty Observable
            // when it has none.
            case 0:
                SearchPage searchPage = (SearchPage) obj;
                if (StringUtils.hasItems(searchPage.items)) {
                    return Observable.fromIterable(searchPage.items);
                }
                return Observable.empty();
            case 1:
                // Kind 1 turns a hit into the id of its result's shared_ref.
                SearchHitDetails searchHitDetails = (SearchHitDetails) obj;
                return searchHitDetails.result.shared_ref.id;
            default:
                // Any kind other than 0 or 1 turns a response into its hit list, or into a new
                // empty ArrayList when hasItems reports none.
                SearchResponse searchResponse = (SearchResponse) obj;
                if (StringUtils.hasItems(searchResponse.hits)) {
                    list = searchResponse.hits;
                } else {
                    emptyList = new ArrayList();
                    list = emptyList;
                }
                return list;
        }
    }
}
