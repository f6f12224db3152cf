/*
 * Takes the search request that ProgramGuideDataSource builds and adds a category of movies to it,
 * so every movies query shares the parent's other settings.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.datasources.ContentDataSource.Type;

import com.symerex.client.connect.core.ondemand.SearchRequest;

public final class MoviesDataSource extends ProgramGuideDataSource {

  public MoviesDataSource(Type type) {
    super(type);
  }

  @Override
  public final SearchRequest buildRequest() {
    SearchRequest request = super.buildRequest();
    request.put("category", "movies", false);
    return request;
  }
}
