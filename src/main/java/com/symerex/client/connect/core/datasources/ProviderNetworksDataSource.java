/*
 * Lists provider networks in two phases. While ids is empty, load asks the on-demand API for the
 * provider-networks facet in the user's region and passes the result to ResultMapper with this
 * source. Once ids holds entries, each load fetches the next slice of them from the DMA API
 * through NetworkResultMapper. When hasMore is false, load emits nothing.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.OnDemandApi;
import com.symerex.client.connect.core.ondemand.SearchRequest;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

import networks.NetworkResultMapper;
import results.ResultMapper;

public final class ProviderNetworksDataSource extends ContentDataSource<SearchRequest> {

  public ArrayList ids;

  public ProviderNetworksDataSource(Type type, Class clazz) {
    super(type, clazz);
  }

  @Override
  public final Object buildRequest() {
    SearchRequest params = new SearchRequest();
    params.add("facets", SearchRequest.Facet.PROVIDER_NETWORKS.getValue());
    return params;
  }

  @Override
  public final Observable<ContentData> load(SearchRequest params) {
    Observable<ContentData> list;
    if (ids.isEmpty()) {
      OnDemandApi onDemandApi = AppManager.dependencyProvider.getOnDemandApi();
      params.setRegions(AppManager.dependencies.getLocationInfo().getRegionCode());
      list = onDemandApi.getFacets(params)
              .flatMap(new ResultMapper(this, 2));
    } else if (hasMore) {
      // Pages of at most 30 ids
      int endIndex = offset + 30;
      // subList is clamped to the list size, so the last page can be shorter: with 65 ids and an
      // offset of 60, endIndex is 90, clamped to 65, giving the five ids 60 to 64. An offset past
      // ids.size() makes subList throw.
      List page = ids.subList(offset, Math.min(endIndex, ids.size()));
      list = AppManager.dependencyProvider.getDmaApi().fetchDmaSingles(page)
              .flatMapObservable(new NetworkResultMapper(this, 6));
    } else {
      list = Observable.empty();
    }
    return list;
  }

  @Override
  public final boolean isRefreshable() {
    return false;
  }
}
