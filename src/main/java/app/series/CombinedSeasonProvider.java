/*
 * Combines a series-based and a recording-based season provider behind one SeasonProvider. load()
 * runs both child loads at the same time and runs a completion callback once both finish.
 * loadSeasonsFor and loadAllSeasons zip the two providers' EpisodeLists through the same
 * PairCombiner. Only loadSeasonsFor replaces a failing side with an empty result.
 */
package app.series;

import app.carousel.CarouselEvent;
import app.dispatch.PairCombiner;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import app.dispatch4.DispatchRunnable;
import app.seasons.SeasonItem;

import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;

import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.single.SingleResumeNext;

import java.util.ArrayList;
import java.util.List;

public final class CombinedSeasonProvider implements CarouselEvent, SeasonProvider {
  /**
   * No method here adds to this list; getSeasons returns it as it stands, and getFirstSeasonId
   * reads its first item.
   */
  public final ArrayList seasons;
  public final SeriesSeasonProvider seriesProvider;
  public final RecordingSeasonProvider recordingProvider;

  /**
   * Both child providers get the same seriesId. Only the series side receives profileId and
   * includeAll, and the recording side uses the shared RecordingManager and RecordingUtils
   * instances.
   */
  public CombinedSeasonProvider(String seriesId, String profileId, boolean includeAll) {
    SeriesSeasonProvider seriesProvider = new SeriesSeasonProvider(seriesId, profileId, includeAll);
    RecordingSeasonProvider recordingProvider =
        new RecordingSeasonProvider(seriesId, RecordingManager.INSTANCE, RecordingUtils.INSTANCE);
    this.seasons = new ArrayList();
    this.seriesProvider = seriesProvider;
    this.recordingProvider = recordingProvider;
  }

  @Override
  public final Completable load() {
    // mergeArray subscribes to both loads at once and completes only after both complete. An error
    // in either one ends the merge with that error, so the completion callback does not run.
    return Completable.mergeArray(
            this.seriesProvider.load(),
            this.recordingProvider.load())
        .doOnComplete(new DispatchRunnable(this, 5));
  }

  @Override
  public final Single<EpisodeLists> loadSeasonsFor(String seasonNumber) {
    SeriesSeasonProvider provider = this.seriesProvider;
    Single seriesSeasons = provider.loadSeasons(seasonNumber, provider.profileId);
    io.reactivex.rxjava3.core.Single emptySeries = Single.just(new EpisodeLists(new ArrayList()));
    // A failure of the series query becomes an empty EpisodeLists, so one failing source yields
    // empty results for its side instead of failing the whole zip.
    SingleResumeNext seriesOrEmpty = (SingleResumeNext) seriesSeasons.onErrorResumeNext(Functions.justFunction(emptySeries));

    Single<EpisodeLists> recordingSeasons = this.recordingProvider.loadSeasonsFor(seasonNumber);
    io.reactivex.rxjava3.core.Single emptyRecordings = Single.just(new EpisodeLists(new ArrayList()));
    // Recording failures are absorbed the same way, with their own empty EpisodeLists.
    SingleResumeNext recordingOrEmpty = (SingleResumeNext) recordingSeasons.onErrorResumeNext(Functions.justFunction((Single<EpisodeLists>) emptyRecordings));

    PairCombiner combiner = new PairCombiner(this, 15);
    return Single.zip(seriesOrEmpty, recordingOrEmpty, combiner);
  }

  @Override
  public final List<SeasonItem> getSeasons() {
    return this.seasons;
  }

  @Override
  public final String getFirstSeasonId() {
    ArrayList seasonList = this.seasons;
    // An empty list gives "" here, unlike SeriesSeasonProvider, which returns null in that case.
    return seasonList.isEmpty() ? "" : ((SeasonItem) seasonList.get(0)).seasonNumber;
  }

  @Override
  public final Single<EpisodeLists> loadAllSeasons() {
    PairCombiner combiner = new PairCombiner(this, 15);
    // No error fallback is attached here, unlike loadSeasonsFor, so a failure from either provider
    // fails the zipped Single.
    return Single.zip(
        this.seriesProvider.loadAllSeasons(),
        this.recordingProvider.loadAllSeasons(),
        combiner);
  }
}
