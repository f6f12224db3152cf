package networks;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.datasources.ProviderNetworksDataSource;
import com.symerex.client.rest.data.NetworkData;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of provider networks looked up for ProviderNetworksDataSource (its only user, kind 6) as
 * items: the source has more while its ids go on past the next page of 30.
 */
public final class NetworkResultMapper implements Function<List<NetworkData>, Observable<ContentData>> {

    public final Object target;
    public final int kind;

    public NetworkResultMapper(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Observable<ContentData> apply(List<NetworkData> networks) {
        ProviderNetworksDataSource source = (ProviderNetworksDataSource) target;
        source.hasMore = source.ids.size() > source.offset + 30;
        List<ContentData> items = new ArrayList<>();
        for (NetworkData network : networks) {
            items.add(ContentDataMapper.fromNetworkData(network));
        }
        return Observable.fromIterable(items);
    }
}
