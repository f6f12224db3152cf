package results;

import app.search.SearchPage;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ProviderNetworksDataSource;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.data.Navigator;
import com.symerex.client.rest.data.NavigatorEntry;
import com.symerex.client.rest.data.SearchResponse;
import com.symerex.client.connect.core.AppManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import java.util.List;
import java.util.Locale;

import networks.NetworkResultMapper;

/**
 * Kind 2, the provider networks' facet answer of ProviderNetworksDataSource: the names of the
 * provider_networks facet's entries become the source's ids, and the first page of those networks
 * (at most 30) is looked up in the lineup and emitted as items (NetworkResultMapper kind 6); an
 * answer without that facet emits nothing. Kind 4, a page of RelatedContentDataSource's related
 * search: its items, the source having more while the page says so.
 */
public final class ResultMapper implements Function<Object, Observable<ContentData>> {

    public static final int PAGE_SIZE = 30;

    public final Object target;
    public final int kind;

    public ResultMapper(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Observable<ContentData> apply(Object input) {
        if (kind == 4) {
            SearchPage page = (SearchPage) input;
            ((ContentDataSource<?>) target).hasMore = page.hasMore;
            return page.items == null ? Observable.empty() : Observable.fromIterable(page.items);
        }
        SearchResponse response = (SearchResponse) input;
        ProviderNetworksDataSource source = (ProviderNetworksDataSource) target;
        List<Navigator> navigators = response.navigators;
        if (navigators != null) {
            for (Navigator navigator : navigators) {
                if (navigator.entries != null && SearchRequest.Facet.PROVIDER_NETWORKS.getValue()
                        .equals(navigator.name == null ? null : navigator.name.toLowerCase(Locale.ROOT))) {
                    for (NavigatorEntry entry : navigator.entries) {
                        source.ids.add(entry.name);
                    }
                }
            }
        }
        if (source.ids.isEmpty()) {
            return Observable.empty();
        }
        List<String> page = source.ids.subList(0, Math.min(PAGE_SIZE, source.ids.size()));
        return AppManager.dependencyProvider.getDmaApi().fetchDmaSingles(page)
                .flatMapObservable(new NetworkResultMapper(source, 6));
    }
}
