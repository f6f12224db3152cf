/*
 * Builds, on each get(), the query for episodes of the last week, both VOD and PROGRAM, applies
 * the user's preferences and returns the results as a Single. SeriesSeasonProvider.loadSeasons
 * runs it on the io scheduler and zips it with the upcoming-program query.
 */
package app.series;

import io.reactivex.rxjava3.core.Single;
import app.epg.ServiceHolder;
import io.reactivex.rxjava3.functions.Supplier;

import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.util.UserPreferenceUtils;
import com.symerex.client.util.TimeUtils;

public final class RecentContentSupplier implements Supplier {
  public final SeriesSeasonProvider provider;
  public final String seasonNumber;
  public final String profileId;

  public RecentContentSupplier(SeriesSeasonProvider provider, String seasonNumber, String profileId) {
    this.provider = provider;
    this.seasonNumber = seasonNumber;
    this.profileId = profileId;
  }

  @Override
  public final Object get() {
    int sevenDaysInSeconds = 7 * 24 * 60 * 60;
    String seasonNumber = this.seasonNumber;
    String profileId = this.profileId;
    SeriesSeasonProvider provider = this.provider;
    ServiceHolder holder = provider.buildEpisodeQuery(seasonNumber, profileId);
    // 7*24*60*60 = 604800 is subtracted from the rounded current time, moving the query start one
    // week back in those units.
    long startTime = TimeUtils.currentTimeRounded(5) - sevenDaysInSeconds;
    SearchRequest request = (SearchRequest) holder.value;
    request.put("start_time", String.valueOf(startTime), false);
    request.appendParam("ref_types", SearchRequest.RefType.VOD.getValue());
    request.appendParam("ref_types", SearchRequest.RefType.PROGRAM.getValue());
    UserPreferenceUtils.applyUserPreferences(request);
    // fetchEpisodes pages synchronously, so get() blocks until every page has arrived.
    return Single.just(provider.fetchEpisodes(holder));
  }
}
