/*
 * Groups a series' recorded episodes by season number in episodesBySeason and answers season
 * queries from that map. load() defers its work to a TaskSupplier until subscription.
 * loadSeasonsFor and loadAllSeasons read the map directly when loaded is true, and otherwise fetch
 * or load first. getSeasons and getFirstSeasonId rebuild their results from the map's keys on
 * every call.
 */
package app.series;

import app.browse.CallbackDispatcher2;
import app.carousel.CarouselEvent;
import app.content3.ResultMapper;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Observable;
import app.dispatch4.DispatchSupplier;
import app.moviedetails2.TaskSupplier;
import app.seasons.SeasonItem;
import app.sort.OrderComparator;

import media.tasks.DispatchCallable;

import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class RecordingSeasonProvider implements CarouselEvent, SeasonProvider {
  public final String seriesId;
  public final RecordingManager recordingManager;
  public final RecordingUtils recordingUtils;
  /**
   * Chooses between the cached path and the fetching path in loadSeasonsFor and loadAllSeasons; no
   * method here sets it.
   */
  public boolean loaded = false;
  /**
   * Keyed by season number; getSeasonEpisodes reads lists from it and copies them before sorting.
   */
  public HashMap episodesBySeason;
  public ArrayList seasons;

  public RecordingSeasonProvider(String seriesId, RecordingManager recordingManager, RecordingUtils recordingUtils) {
    this.seriesId = seriesId;
    this.recordingManager = recordingManager;
    this.recordingUtils = recordingUtils;
    this.episodesBySeason = new HashMap();
    this.seasons = new ArrayList();
  }

  @Override
  public final Completable load() {
    TaskSupplier supplier = new TaskSupplier(this, 2);
    // Deferred, so nothing is fetched until the Completable is subscribed, and each subscription
    // runs the supplier again.
    return new io.reactivex.rxjava3.internal.operators.completable.CompletableDefer((io.reactivex.rxjava3.functions.Supplier) supplier);
  }

  @Override
  public final Single<EpisodeLists> loadSeasonsFor(String seasonNumber) {
    // When loaded, the cached episodes for the season are wrapped directly. Otherwise a deferred
    // source is filtered by season number and collected. Both branches pass through the same
    // ResultMapper(3) from app.content3.
    return (this.loaded
        ? Single.just(getSeasonEpisodes(seasonNumber))
        : Observable.defer((io.reactivex.rxjava3.functions.Supplier) new DispatchSupplier(this, 2))
            .filter(new CallbackDispatcher2(seasonNumber, 14))
            .toList())
        .map((io.reactivex.rxjava3.functions.Function) new ResultMapper(3));
  }

  @Override
  public final List<SeasonItem> getSeasons() {
    ArrayList<SeasonItem> seasonItems = new ArrayList<>();
    // HashMap order is undefined, so the returned list has no set order. Seasons whose episode
    // list is empty or missing are left out, and each entry records its episode count.
    for (String seasonNumber : (Set<String>) this.episodesBySeason.keySet()) {
      ArrayList episodes = getSeasonEpisodes(seasonNumber);
      if (StringUtils.hasItems(episodes)) {
        seasonItems.add(new SeasonItem(seasonNumber, episodes.size(), true));
      }
    }
    return seasonItems;
  }

  @Override
  public final String getFirstSeasonId() {
    List<SeasonItem> seasonItems = getSeasons();
    // Sorting is needed because getSeasons follows map order. With no seasons, the result is "".
    Collections.sort(seasonItems, new SortComparator(2));
    if (StringUtils.hasItems(seasonItems)) {
      return ((SeasonItem) ((ArrayList) seasonItems).get(0)).seasonNumber;
    }
    return "";
  }

  @Override
  public final Single<EpisodeLists> loadAllSeasons() {
    DispatchCallable callable = new DispatchCallable(this, 3);
    Single seasonsSingle = new io.reactivex.rxjava3.internal.operators.single.SingleFromCallable<>(callable);
    if (!this.loaded) {
      Completable completable = load();
      // When not loaded, load() is subscribed first and the callable runs only after it completes.
      // A load error fails the Single without running the callable.
      seasonsSingle = new SingleDelayWithCompletable<>(seasonsSingle, completable);
    }
    return seasonsSingle.map(new ResultMapper(3));
  }

  public final ArrayList getSeasonEpisodes(String seasonNumber) {
    ArrayList list = new ArrayList();
    // A new list is built on each call, so sorting or changing it never touches the map. A missing
    // season gives an empty list.
    if (StringUtils.hasElements((List) this.episodesBySeason.get(seasonNumber))) {
      list.addAll((Collection) this.episodesBySeason.get(seasonNumber));
      Collections.sort(list, new OrderComparator(0));
    }
    return list;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder("Seasons: ");
    StringBuilder keysBuilder = new StringBuilder();
    // For example, keys "1" and "2" give "Seasons: S:1S:2", with no separator and in map order.
    for (String seasonNumber : (Set<String>) this.episodesBySeason.keySet()) {
      keysBuilder.append("S:");
      keysBuilder.append(seasonNumber);
    }
    return builder.append(keysBuilder.toString()).toString();
  }
}
