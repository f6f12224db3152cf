/*
 * Contract shared by the series, recording and combined season providers: load season data, report
 * seasons and fetch episode lists for one season or for all.
 */
package app.series;

import app.carousel.CarouselEvent;
import io.reactivex.rxjava3.core.Single;
import app.seasons.SeasonItem;

import java.util.List;

public interface SeasonProvider extends CarouselEvent {
  Single<EpisodeLists> loadSeasonsFor(String seasonNumber);

  List<SeasonItem> getSeasons();

  String getFirstSeasonId();

  Single<EpisodeLists> loadAllSeasons();
}
