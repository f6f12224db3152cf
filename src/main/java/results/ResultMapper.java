package results;

import com.symerex.client.connect.core.datasources.ContentData;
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
 * The provider networks' facet answer of ProviderNetworksDataSource (its only user, kind 2): the
 * names of the provider_networks facet's entries become the source's ids, and the first page of
 * those networks (at most 30) is looked up in the lineup and emitted as items (NetworkResultMapper
 * kind 6). An answer without that facet emits nothing.
 */
public final class ResultMapper implements Function<SearchResponse, Observable<ContentData>> {

    public static final int PAGE_SIZE = 30;

    public final Object target;
    public final int kind;

    public ResultMapper(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Observable<ContentData> apply(SearchResponse response) {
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
