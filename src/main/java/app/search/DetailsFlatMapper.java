/*
 * Turns a details search response into an Observable of one SearchPage. A missing response or hit
 * list yields an empty page at once. Otherwise the hits are filtered, reduced to ids and collected
 * into one list. That list then goes through further stages that use the client and the response,
 * and SearchResultBuilder wraps the result with the response total and the has-more flag computed
 * here.
 */
package app.search;

import app.content2.CaseMapper;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import com.symerex.client.connect.core.SwitchingCallback;
import com.symerex.client.connect.core.ondemand.OnDemandApi;
import com.symerex.client.rest.data.SearchDetailsResponse;

public final class DetailsFlatMapper implements Function {

    public final OnDemandApi repository;
    public final int offset;

    public DetailsFlatMapper(OnDemandApi client, int offset) {
        this.repository = client;
        this.offset = offset;
    }

    @Override
    public final Object apply(Object o) {
        SearchDetailsResponse searchDetailsResponse = (SearchDetailsResponse) o;
        OnDemandApi client = this.repository;
        // This null check on the client runs before the empty-response return, so a null client
        // fails even for empty responses.
        client.getClass();
        if (searchDetailsResponse == null || searchDetailsResponse.hits == null) {
            return Observable.just(new SearchPage());
        } else {
            // Example: total 30, offset 10 and 10 hits gives 30 > 20, so more pages remain.
            boolean hasMore = searchDetailsResponse.total > (this.offset + searchDetailsResponse.hits.size());
            return Observable.fromIterable(searchDetailsResponse.hits)
                    .filter(new SwitchingCallback(8))
                    .map(new ResultMapper(1))
                    .toList().toObservable()
                    .flatMap(new app.content3.ResultMapper(11))
                    .map(new app.dispatch4.ResultMapper(client, 13))
                    .flatMap(new CaseMapper(5, client, searchDetailsResponse))
                    .map(new SearchResultBuilder(hasMore, searchDetailsResponse));
        }
    }
}
