/*
 * Turns the full tile list fetched by AggregatorDataSource into a content stream for the request
 * type that chose it. FEATURED keeps every tile that passes a MultiTypeCallback filter and maps
 * each one through ResponseMapper2, which is given the data source. TILE_BY_NAME keeps only the
 * first tile passing a CallbackDispatcher filter, then maps it through SharedDataMapper and
 * ResponseMapper.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import java.util.List;

import app.alerts.SharedDataMapper;
import app.dispatch.CallbackDispatcher;
import app.dispatch.MultiTypeCallback;
import app.content3.ResponseMapper;
import app.content3.ResponseMapper2;

public final class AggregatorMapper implements Function<List, Observable<ContentData>> {

  public final AggregatorDataSource dataSource;
  public final Constants.AggregatorRequestType requestType;
  public final AggregatorRequest request;

  public AggregatorMapper(AggregatorDataSource dataSource, Constants.AggregatorRequestType requestType, AggregatorRequest request) {
    this.dataSource = dataSource;
    this.requestType = requestType;
    this.request = request;
  }

  @Override
  public final Observable<ContentData> apply(List tiles) {
    Observable<ContentData> contentList;
    // This is set when the list arrives, not when the mapper is built: each branch builds its
    // whole result from this one list, so the source offers no further page.
    dataSource.hasMore = false;
    if (this.requestType == Constants.AggregatorRequestType.FEATURED) {
      contentList = Observable.fromIterable(tiles)
          .filter(new MultiTypeCallback(request, 25))
          .flatMap(new ResponseMapper2(dataSource, 10));
    } else if (this.requestType == Constants.AggregatorRequestType.TILE_BY_NAME) {
      contentList = Observable.fromIterable(tiles)
          .filter(new CallbackDispatcher(request, 22))
          .firstElement()
          .switchIfEmpty(Maybe.empty())
          .toObservable()
          .flatMap(new SharedDataMapper(12))
          .map(new ResponseMapper(11));
    } else {
      // AggregatorDataSource builds this mapper only for FEATURED or TILE_BY_NAME; a mapper built
      // with any other type fails with a DATA_ERROR signal.
      contentList = Observable.error(new SimpleException(ErrorType.DATA_ERROR, "Incorrect request type!"));
    }
    return contentList;
  }
}
