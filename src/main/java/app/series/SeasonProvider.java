package app.series;

import app.carousel.CarouselEvent;
import app.dispatch2.DmaSingles;
import app.seasons.SeasonItem;

import java.util.List;

/**
 * Implementations differ on empty: SeriesSeasonProvider's getFirstSeasonId returns null, while the
 * others return "".
 */
public interface SeasonProvider extends CarouselEvent {
  DmaSingles<EpisodeLists> loadSeasonsFor(String seasonNumber);

  List<SeasonItem> getSeasons();

  String getFirstSeasonId();

  DmaSingles<EpisodeLists> loadAllSeasons();
}
