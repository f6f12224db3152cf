/*
 * Runs a details search for SearchParams, paged by the source's offset. load writes the current
 * offset into the query and, if user filters are on, adds the timezone and excluded-genre filters.
 * It then calls one of three guide API search endpoints: the V2 or older shared-grouping variant
 * when sharedGrouping is set, plain searchDetails otherwise. Each response is mapped with
 * DetailsMapper at that offset and passed to SessionMapper with this source.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.OnDemandApi;
import com.symerex.client.connect.core.recording.SeriesQueryParams;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.UserPreferenceUtils;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;

import mappers.SessionMapper;
import app.search.DetailsMapper;

public final class SearchDataSource extends ContentDataSource<SearchParams> {

  public SearchDataSource(Type type, Class clazz) {
    super(type, clazz);
  }

  @Override
  public final boolean isRefreshable() {
    return false;
  }

  @Override
  public final Observable<ContentData> load(SearchParams params) {
    // The offset is written on every load, so reusing one params object for the next page
    // overwrites the previous offset.
    SeriesQueryParams.putInt(params, "offset", offset);

    if (params.applyUserFilters) {
      appendAdultFilter(params);
      appendExcludeGenreFilter(params);
    }

    return loadSearch(params)
        .flatMap(new SessionMapper(this, 3));
  }

  private void appendAdultFilter(SearchParams params) {
    // Only a timezone is added, and only when the client supports timezone filtering; otherwise
    // the params are left as they are.
    if (ClientUtils.isTimezoneFilterSupported()) {
      params.put("timezone", TimeUtils.getTimezone(), false);
    }
  }

  private void appendExcludeGenreFilter(SearchParams params) {
    String userBlockedGenres = UserPreferenceUtils.getExcludedGenres();
    if (StringUtils.isNotEmpty(userBlockedGenres)) {
      params.put("exclude_genre", userBlockedGenres, false);
      // regions is set only together with exclude_genre, so without blocked genres this method
      // adds no regions to the query.
      params.put("regions", AppManager.dependencies.getSettings().getDynamicSortedUserRegion(), false);
    }
  }

  private Observable loadSearch(SearchParams params) {
    HashMap query = params.params;
    OnDemandApi onDemandApi = AppManager.dependencyProvider.getOnDemandApi();
    String cacheTime = MobiRestConnector.CACHE_TIME_DEFAULT;
    if (params.sharedGrouping) {
      GuideAPI guideApi = onDemandApi.guideApi;
      return (ClientUtils.isV52ApiSupported()
          ? guideApi.searchDetailsWithSharedGroupingV2(cacheTime, query)
          : guideApi.searchDetailsWithSharedGrouping(cacheTime, query))
          .map(new DetailsMapper(offset));
    }
    return onDemandApi.guideApi.searchDetails(cacheTime, query).map(new DetailsMapper(offset));
  }
}
