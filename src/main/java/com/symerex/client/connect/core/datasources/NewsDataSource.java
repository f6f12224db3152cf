/*
 * Narrows the search request that ProgramGuideDataSource builds to the news genre and the
 * categories tv and news, on top of the parent's other settings.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.datasources.ContentDataSource.Type;

import com.symerex.client.connect.core.ondemand.SearchRequest;

public final class NewsDataSource extends ProgramGuideDataSource {

  public NewsDataSource(Type type) {
    super(type);
  }

  @Override
  public final SearchRequest buildRequest() {
    SearchRequest request = super.buildRequest();
    request.put("genre_list", "news", false);
    request.put("category", "tv,news", false);
    return request;
  }
}
