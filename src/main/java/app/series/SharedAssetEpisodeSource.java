/*
 * Emits episodes derived from a content item's shared assets. The assets are filtered, sorted,
 * expanded through a mapper into content items, filtered again and then passed to a per-item
 * callback on this instance.
 */
package app.series;

import app.browse.CallbackDispatcher;
import app.cache.CallbackAdapter;
import app.content3.ContentMapper;
import app.dispatch.MultiTypeCallback;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Observable;
import app.dispatch4.MultiComparator;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.internal.operators.mixed.SingleFlatMapObservable;

import java.util.HashMap;
import java.util.List;

public final class SharedAssetEpisodeSource extends ContentDataSource2 {
  public static final int DEFAULT_INDEX = 0;
  public final HashMap<String, List<ProgramData>> programsBySeason = new HashMap<>();
  public final ContentData content;

  public SharedAssetEpisodeSource(ContentData content) {
    // Null content, or content without shared assets, is rejected at construction, so getEpisodes
    // can read the assets without a null check.
    if (content == null || StringUtils.isNullOrEmpty(content.getSharedAssets())) {
      throw new IllegalArgumentException(
          "ContentData must contain shared assets.");
    }
    this.content = content;
  }

  @Override
  public final Observable<ContentData> getEpisodes() {
    ContentData content = this.content;
    // toSortedList holds back every asset until the source ends, so sorting sees the full set
    // before any episode is emitted.
    Single sortedList = Observable.fromIterable(content.getSharedAssets())
        .filter(new CallbackAdapter(18))
        .toSortedList(new MultiComparator(3));

    ContentMapper mapper = new ContentMapper(9);
    return new SingleFlatMapObservable(sortedList, mapper)
        .filter(new CallbackDispatcher(this, 15))
        .doOnNext(new MultiTypeCallback(this, 17));
  }
}
