/*
 * Supplies a content item's episodes. It first refreshes the shared-ref details when a recording
 * may apply. It then loads, de-duplicates, maps, filters and sorts the episodes before emitting
 * them one by one. The sync step runs to completion before the episode load starts, and its
 * failures never reach the episode stream.
 */
package app.series;

import app.alerts.SharedDataMapper;
import app.browse.CallbackDispatcher;
import app.browse.DeferredRunnable;
import app.comparators.ContentSortComparator;
import app.content3.ContentMapper;
import app.content3.ResponseMapper;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Observable;
import app.dispatch4.Handlers;
import app.moviedetails2.TaskSupplier;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ContentRefUtils;

import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapCompletable;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapIterableObservable;

public final class RecordingAwareEpisodeSource extends ContentDataSource2 {
  /**
   * Source of the shared ref id and channel id used by the sync step in getEpisodes.
   */
  public final ContentData content;

  public RecordingAwareEpisodeSource(ContentData content) {
    this.content = content;
  }

  /**
   * Fetches shared-ref details only when recordings are enabled and a recording is scheduled on
   * channelId. Otherwise it returns CompletableEmpty.INSTANCE with no network call.
   */
  public static Completable syncRecordingIfEnabled(String contentRef, String channelId) {
    if (FeatureFlags.isRecordingsEnabled()) {
      if (RecordingUtils.hasScheduledRecordingOnChannel(channelId, null)) {
        // Only the first emission of the shared-ref lookup is used, and ResultMapper case 0 turns
        // it into ContentData from the first shared ref. An empty response maps to null, which
        // RxJava treats as an error.
        io.reactivex.rxjava3.core.Single source =
            ContentRefUtils.fetchSharedRefDetails(contentRef, AppManager.dependencies.getProfileManager().getActiveProfileId(), null, false)
                .firstOrError()
                .map(new ResultMapper(0));
        ContentMapper mapper = new ContentMapper(5);
        SingleFlatMapCompletable completable = new SingleFlatMapCompletable(source, mapper);
        // onErrorComplete turns every failure, including that null, into normal completion, so
        // getEpisodes still goes on to load episodes.
        return completable.onErrorComplete();
      }
    }
    return io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE;
  }

  @Override
  public final Observable<ContentData> getEpisodes() {
    ContentData content = this.content;
    // andThen waits for the sync Completable before the deferred episode source is subscribed.
    // defer builds that source anew for every subscriber.
    Single sortedList = syncRecordingIfEnabled(content.getSharedRefId(), content.getChannelId())
        .andThen(Observable.defer((io.reactivex.rxjava3.functions.Supplier) new TaskSupplier(this, 1)))
        .distinct(new SharedDataMapper(5))
        .map(new ResponseMapper(7))
        .filter(new Handlers(19))
        .toSortedList(new ContentSortComparator(4));

    ContentMapper mapper = new ContentMapper(6);
    // The sorted list is flattened back into single items, so subscribers see no episode until the
    // whole source has finished and been sorted. doOnComplete fires after the last one.
    return new SingleFlatMapIterableObservable(sortedList, mapper)
        .map(new SharedDataMapper(6))
        .doOnNext(new CallbackDispatcher(this, 14))
        .doOnComplete(new DeferredRunnable(this, 5));
  }

  /**
   * Pairs an episode with its position. Note that the constructor takes the index first.
   */
  public static final class IndexedContent {
    public final ContentData content;
    public final int index;

    public IndexedContent(int index, ContentData content) {
      this.content = content;
      this.index = index;
    }
  }
}
