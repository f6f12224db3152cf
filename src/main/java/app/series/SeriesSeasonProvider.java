/*
 * Loads a series' seasons and episodes from the search API. load() sends a facet query for season
 * numbers and a one-item episode query, zips them and hands both to a callback on this instance.
 * loadSeasons zips a query for the last week's VOD and PROGRAM episodes with a query for upcoming
 * programs. Each query is built fresh by buildEpisodeQuery and paged through fetchEpisodes.
 * availabilityCache is shared by the availability checks made through this instance.
 */
package app.series;

import app.alerts.SharedDataMapper;
import app.browse.CallbackDispatcher;
import app.carousel.CarouselEvent;
import app.common.ResultCombiner;
import app.content3.ContentMapper;
import app.dispatch.MultiTypeCallback;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import app.epg.ServiceHolder;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.seasons.SeasonItem;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;
import io.reactivex.rxjava3.internal.operators.single.SingleZipArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class SeriesSeasonProvider implements CarouselEvent, SeasonProvider {
  /**
   * Passed to EpgDmaManager.isAvailable in fetchEpisodes and in DeferredEpisodeSupplier, so
   * availability results are reused across queries. A concurrent map lets the io-scheduler query
   * and the other query use it at the same time.
   */
  public final ConcurrentHashMap<String, Boolean> availabilityCache = new ConcurrentHashMap<>();

  public final String seriesId;
  public final String profileId;
  public final boolean includeAll;
  /**
   * No method here adds to this list. getSeasons returns this same list, and getFirstSeasonId
   * reads its first item.
   */
  public final ArrayList seasons;

  public SeriesSeasonProvider(String seriesId, String profileId) {
    this.seriesId = seriesId;
    this.profileId = profileId;
    this.includeAll = false;
    this.seasons = new ArrayList();
  }

  public SeriesSeasonProvider(String seriesId, String profileId, boolean includeAll) {
    this.seriesId = seriesId;
    this.profileId = profileId;
    this.includeAll = includeAll;
    this.seasons = new ArrayList();
  }

  public static SearchRequest buildSeasonRequest(String seriesId, String profileId) {
    SearchRequest request = new SearchRequest();
    request.appendParam("ref_types", SearchRequest.RefType.VOD.getValue());
    request.appendParam("ref_types", SearchRequest.RefType.PROGRAM.getValue());
    request.put("series_id", seriesId, false);
    request.put("facets", "season_number", false);
    // start_time is the rounded current time minus 604800 (7*24*60*60), one week back.
    request.put("start_time", String.valueOf(TimeUtils.currentTimeRounded(5) - (7 * 24 * 60 * 60)), false);
    request.expanded = true;
    request.setProfileId(profileId);
    return request;
  }

  @Override
  public final Completable load() {
    String seriesId = this.seriesId;
    if (StringUtils.isEmpty(seriesId)) {
      // Thrown when load() is called, before any Completable exists, not when it is subscribed.
      throw new IllegalArgumentException("Do not load season data for empty Series Id");
    }
    String profileId = this.profileId;

    // Facets query
    SearchRequest facetRequest = buildSeasonRequest(seriesId, profileId);
    // The facet query spans 1209600 (14*24*60*60) and asks for range 0 to 0. The episode query
    // below spans a week and asks for range 0 to 1, sorted descending.
    facetRequest.put("timeslice", String.valueOf(14 * 24 * 60 * 60), false);
    facetRequest.setRange(0, 0);
    io.reactivex.rxjava3.core.Single seasonSingle =
        Single.fromObservable(AppManager.dependencyProvider.getSearchApi().searchDetails(facetRequest))
            .map(new SharedDataMapper(4));

    // Episode page query
    if (StringUtils.isEmpty(seriesId)) {
      throw new IllegalArgumentException("Do not load season data for empty Series Id");
    }
    SearchRequest episodeRequest = buildSeasonRequest(seriesId, profileId);
    episodeRequest.put("timeslice", String.valueOf(7 * 24 * 60 * 60), false);
    // Three sort keys with matching directions: episode number first, then air date, then
    // availability time, all descending.
    episodeRequest.put("sort_by", "episode_number,original_air_date,availability_time", false);
    episodeRequest.put("sort_direction", "desc,desc,desc", false);
    episodeRequest.setRange(0, 1);
    // The timezone is sent only when the client supports timezone filtering.
    if (ClientUtils.isTimezoneFilterSupported()) {
      episodeRequest.put("timezone", TimeUtils.getTimezoneId(), false);
    }
    io.reactivex.rxjava3.core.Single episodesSingle =
        Single.fromObservable(AppManager.dependencyProvider.getSearchApi().searchDetails(episodeRequest))
            .map(new ContentMapper(4));

    MultiTypeCallback handler = new MultiTypeCallback(this, 16);
    // zip subscribes to both queries and calls the handler once both succeed; either failure fails
    // load().
    Single combined = Single.zip(seasonSingle, episodesSingle, handler);
    // The zipped value is discarded; subscribers see only completion or error.
    return new io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle<>(combined);
  }

  @Override
  public final Single<EpisodeLists> loadSeasonsFor(String seasonNumber) {
    return loadSeasons(seasonNumber, this.profileId);
  }

  @Override
  public final List<SeasonItem> getSeasons() {
    return this.seasons;
  }

  @Override
  public final String getFirstSeasonId() {
    ArrayList seasonList = this.seasons;
    if (StringUtils.isNullOrEmpty(seasonList)) {
      // Returns null for a null or empty list, unlike the combined provider, which returns "".
      return null;
    }
    return ((SeasonItem) seasonList.get(0)).seasonNumber;
  }

  @Override
  public final Single<EpisodeLists> loadAllSeasons() {
    // An empty season number adds no season_number filter, so every season is queried.
    return loadSeasons("", this.profileId);
  }

  /**
   * A new request is created on every call, so the two suppliers in loadSeasons set their own
   * start_time and ref_types on separate objects. fetchEpisodes reads the holder's owner as the
   * episode data source and its value as this request.
   */
  public final ServiceHolder buildEpisodeQuery(String seasonNumber, String profileId) {
    ContentDataSource source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.EPISODE);
    SearchRequest request = new SearchRequest();
    request.put("series_id", this.seriesId, false);
    request.expanded = true;
    request.sortEnabled = true;
    request.setSort("episode_number,original_air_date,availability_time", "desc,desc,desc");
    request.put("timeslice", String.valueOf(7 * 24 * 60 * 60), false);
    request.setProfileId(profileId);
    // A null or empty season number leaves the request spanning all seasons.
    if (StringUtils.isNotEmpty(seasonNumber)) {
      request.put("season_number", seasonNumber, false);
    }
    return new ServiceHolder(5, source, request);
  }

  public final io.reactivex.rxjava3.core.Single loadSeasons(String seasonNumber, String profileId) {
    RecentContentSupplier supplier = new RecentContentSupplier(this, seasonNumber, profileId);
    // The recent-episode query runs on the io scheduler. The deferred upcoming query has no
    // scheduler, so it runs on the thread that subscribes to the zip.
    SingleSubscribeOn recent = (SingleSubscribeOn) new io.reactivex.rxjava3.internal.operators.single.SingleDefer<>(supplier).subscribeOn(Schedulers.io());

    DeferredEpisodeSupplier deferredSupplier = new DeferredEpisodeSupplier(this, seasonNumber, profileId, 0);
    Single combined = Single.zip(
        recent,
        new io.reactivex.rxjava3.internal.operators.single.SingleDefer<>(deferredSupplier),
        new ResultCombiner(22));

    CallbackDispatcher dispatcher = new CallbackDispatcher(this, 13);
    // The dispatcher receives the combined result on success, before it reaches the subscriber.
    return new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(combined, dispatcher);
  }

  public final ArrayList fetchEpisodes(ServiceHolder holder) {
    ContentDataSource owner = (ContentDataSource) holder.owner;
    if (owner == null) {
      // Without a data source the result is null, not an empty list.
      return null;
    }
    owner.setPageSize(100);
    ArrayList episodes = new ArrayList();
    EpgDmaManager manager = AppManager.dependencies.getEpgDmaManager();
    // Pages of 100 are fetched with blockingFirst until hasMore() reports no more, so the calling
    // thread waits for every page. Unavailable items are skipped as each page arrives. For
    // example, 250 episodes would come as pages of 100, 100 and 50 if hasMore follows the page
    // size.
    do {
      for (ContentData data : (List<ContentData>) owner.query(holder.value).toList().toObservable().blockingFirst()) {
        if (manager.isAvailable(data, this.availabilityCache)) {
          episodes.add(data);
        }
      }
    } while (owner.hasMore());
    return episodes;
  }
}
