/*
 * Loads the programs now airing by paging a guide search and turning the pages into a list of
 * ChannelContent. load builds a stream on a BatchLoader's subject of responses: each page's items
 * are flattened, mapped and filtered, then collected by toList and mapped with this loader.
 * loadNextBatch sends one request per page. Its success callback pushes the response and requests
 * the next page until the total is reached, then completes the subject.
 */
package app.ui2;

import app.di2.AppComponent;
import app.dispatch.CallbackDispatcher;
import app.functions.ItemFilter;
import app.guide.ProgramCache;
import app.loader.DataLoader;
import app.content3.ResponseMapper;
import app.content3.ResponseMapper2;
import app.alerts.SharedDataMapper;

import io.reactivex.rxjava3.core.Single;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;

public final class ProgramSearchLoader implements DataLoader<List<ChannelContent>> {
   public static final int START_OFFSET = 0;
   public List<ChannelContent> programs;
   public EpgDmaManager epgManager;

   @Override
   public final Single<List<ChannelContent>> load() {
      ProgramCache.Loading.start();
      BatchLoader loader = new BatchLoader();
      // A PublishSubject does not replay, so batches pushed before this chain subscribes would be
      // lost; the onSubscribe callback is given the loader at that moment.
      CallbackDispatcher onSubscribe = new CallbackDispatcher(loader, 17);
      // toList emits only after the subject completes, so the result waits for every batch; a
      // failed batch ends the chain with that error instead.
      return loader.responses.doOnSubscribe(onSubscribe).flatMap(new SharedDataMapper(9)).map(new ResponseMapper(10))
         .filter(new ItemFilter(21)).toList()
         .map(new ResponseMapper2(this, 9));
   }

   // Requests program search results in pages of 100 until the reported total is reached
   public final class BatchLoader {
      public final PublishSubject<SearchDetailsResponse> responses = PublishSubject.create();
      public boolean hasMore = true;
      /**
       * Number of hits received so far, used as the next page's start.
       */
      public int offset = 0;

      public final void loadNextBatch() {
         AppLogger.getInstance().debug("e", "Loading next program batch.");
         int offset = this.offset;
         SearchRequest request = new SearchRequest();
         request.addParam("ref_types", "program", false);
         request.setSort("linked_channel_number", "asc");
         request.setPage(offset, 100);
         // Each query uses the current time rounded by TimeUtils.roundTo(5, ...) and a timeslice
         // of 3600, and results are sorted by linked channel number.
         request.addParam("start_time", Long.toString(TimeUtils.roundTo(5, TimeUtils.now())), false);
         request.addParam("timeslice", Long.toString(3600L), false);
         request.addParam("regions", StringUtils.join(ProgramSearchLoader.this.epgManager.getRegions()), false);
         ((AppComponent)AppManager.dependencies.component)
            .getGuideApi()
            .searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, request.params)
            .singleOrError()
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .subscribeWith(new io.reactivex.rxjava3.observers.DisposableSingleObserver<Object>() {
               @Override
               public final void onError(Throwable error) {
                  AppLogger.getInstance().error("e", "Failed to load program batch: " + error);
                  // The error is forwarded to the subject, which ends the load chain; no further
                  // batch is requested.
                  BatchLoader.this.responses.onError(error);
                  error.printStackTrace();
               }

               @Override
               public final void onSuccess(Object result) {
                  SearchDetailsResponse response = (SearchDetailsResponse)result;
                  BatchLoader.this.responses.onNext(response);
                  BatchLoader loader = BatchLoader.this;
                  // The offset grows by the hits actually returned, not by 100. For a total of
                  // 250, pages of 100, 100 and 50 bring it to 250, hasMore becomes false and the
                  // subject completes.
                  loader.offset += response.hits.size();
                  BatchLoader.this.hasMore = response.total > BatchLoader.this.offset;
                  AppLogger.getInstance().debug("e", "Program Batch loaded. Loaded " + BatchLoader.this.offset + " / " + response.total);
                  if (BatchLoader.this.hasMore) {
                     BatchLoader.this.loadNextBatch();
                  } else {
                     BatchLoader.this.responses.onComplete();
                  }

               }
            });
      }
   }
}
