/*
 * Loads aggregator tiles as content, picking the API call from the request's type. A single tile
 * fetched by id is mapped here through SharedDataMapper and ResponseMapper. The featured and
 * by-name cases fetch every tile, collect them into one list and hand it to AggregatorMapper,
 * which also gets this source so it can clear hasMore. A TILE_LIST request throws at once, while
 * an unknown type becomes an error stream.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest;
import com.symerex.client.connect.core.ui.alert.SimpleException;

import io.reactivex.rxjava3.core.Observable;

import app.alerts.SharedDataMapper;
import app.content3.ResponseMapper;

public final class AggregatorDataSource extends ContentDataSource<AggregatorRequest> {

  public AggregatorDataSource(Type type, Class clazz) {
    super(type, clazz);
  }

  @Override
  public final boolean isRefreshable() {
    return false;
  }

  @Override
  public final Observable<ContentData> load(AggregatorRequest request) {
    Observable<ContentData> contentList;
    Constants.AggregatorRequestType requestType = request.getRequestType();

    if (requestType == Constants.AggregatorRequestType.TILE_BY_ID) {
      // hasMore is cleared as soon as load is called, before anything subscribes, because one tile
      // id gives no later page to request.
      hasMore = false;

      String tileId = request.getTileIdentifier();

      contentList = AppManager.dependencies.getAggregatorApi().getTile(tileId)
          .flatMap(new SharedDataMapper(11))
          .map(new ResponseMapper(11));
    } else if (requestType == Constants.AggregatorRequestType.TILE_LIST) {
      throw new IllegalArgumentException("Arbitrary TILE LIST Unsupported. Currently only mobile featured screen is supported.");
    } else if (requestType == Constants.AggregatorRequestType.FEATURED || requestType == Constants.AggregatorRequestType.TILE_BY_NAME) {
      // toList gathers every tile into one List, so AggregatorMapper can filter or pick among all
      // of them at once; its apply runs only when that list is emitted.
      contentList = AppManager.dependencies.getAggregatorApi().getTiles()
          .toList()
          .flatMapObservable(new AggregatorMapper(this, requestType, request));
    } else {
      // Any other type, including a null one (each == check fails), ends in an error signal
      // instead of a thrown exception, so callers see it through onError.
      contentList = Observable.error(new SimpleException("RequestData does not have correct type!"));
    }
    return contentList;
  }
}
