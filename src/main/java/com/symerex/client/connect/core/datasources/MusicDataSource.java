/*
 * Builds a new search for VOD-ref-type music, ordered by popularity and then availability start,
 * both descending, and then by name ascending; SearchRequestDataSource does the loading.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.ondemand.SearchRequest;

public final class MusicDataSource extends SearchRequestDataSource {

  public MusicDataSource(Type type) {
    super(type);
  }

  @Override
  public final Object buildRequest() {
    SearchRequest request = new SearchRequest();
    request.add("ref_types", SearchRequest.RefType.VOD.getValue());
    request.put("category", "music", false);
    // Fields and directions pair by position in the two comma lists, so both lists must keep the
    // same length and order.
    request.putOrdering("ott_popularity,start_of_availability,name", "desc,desc,asc");
    return request;
  }
}
