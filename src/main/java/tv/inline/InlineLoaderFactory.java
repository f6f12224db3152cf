/*
 * Builds the RxJava Single that loads inline info for a ContentData, choosing the loader by the
 * ordinal of content.type. Ordinal 2 flat-maps the channel's EPG programs through a ResultMapper.
 * Ordinals 5 and 7 wait for a SeriesContent to finish loading, then defer to a ContentSupplier.
 * Any other ordinal wraps the content as a movie or episode and emits that wrapper once its load
 * completes. Loading work subscribes on the io scheduler, and callers choose the thread they
 * observe on.
 */
package tv.inline;

import io.reactivex.rxjava3.core.Single;

import app.carousel.CarouselEvent;
import content.ContentSupplier;
import app.media.ResultMapper;
import app.personalization.PersonalizationModelProxy;
import app.series.EpisodeContent;
import app.series.MovieContent;
import app.series.SeriesContent;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgUtils;
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsHelper;

import io.reactivex.rxjava3.internal.operators.completable.CompletableSubscribeOn;
import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;
import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;
import io.reactivex.rxjava3.internal.operators.single.SingleJust;

/**
 * Creates the loaders for inline info content.
 */
public final class InlineLoaderFactory {

  public static Single<ContentWrapper> createLoader(final ContentData content,
    SeriesCallback callback) {

    SingleDelayWithCompletable<ContentWrapper> loader = null;

    // A null callback gives a null provider id; in the program case the callback null check then
    // keeps enabled from being touched.
    String providerID = callback == null ? null : callback.networkId;

    // Branches on the enum's declaration position, so reordering the constants of content.type
    // changes which loader is built.
    switch (content.type.ordinal()) {
      case 2:
        // Request for a set of EPG programs
        if (providerID == null && callback != null) {
          // The enabled flag is forced to true only when no network id was given; a callback that
          // carries a network id keeps its flag.
          callback.enabled = true;
        }

        Single programs = EpgUtils.loadProgramsForChannel(content.getChannelId())
          .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
        return new SingleFlatMap<>(programs, new ResultMapper(7, content, callback));

      case 5:
      case 7:
        // Request for a series configuration
        PersonalizationModelProxy sModel = AppManager.dependencies.getProfileRepository();
        SeriesContent sc = new SeriesContent(content,
          AppManager.dependencies.getProfileManager().getSortedUserRegion());
        // SingleDefer calls the supplier only on subscription, and SingleDelayWithCompletable
        // subscribes to it only after seriesLoad completes, so the supplier sees the loaded
        // SeriesContent; a failed load is emitted as the error instead.
        sc.enabled = false;
        sc.seriesOptions = new SeriesOptionsHelper(AppManager.dependencies);
        sc.personalization = sModel;

        CompletableSubscribeOn seriesLoad = (CompletableSubscribeOn) sc.loadContent().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
        ContentSupplier supplier = new ContentSupplier(7, sc, callback);
        io.reactivex.rxjava3.core.Single seriesSingle =
          new io.reactivex.rxjava3.internal.operators.single.SingleDefer(supplier);
        return new SingleDelayWithCompletable<>(seriesSingle, seriesLoad);

      default:
        CarouselEvent contentWrapper;
        // The selector is 0 for a movie, 1 for an episode and -1 otherwise; -1 falls to default
        // and leaves the wrapper null.
        switch (content.isMovie() ? 0 : content.contentType == ContentData.ContentType.EPISODE ? 1 : -1) {

          case 0:
          case 2:
            MovieContent.MovieBuilder movieBuilder = new MovieContent.MovieBuilder(content);
            movieBuilder.setCallback(callback);

            contentWrapper = new MovieContent(movieBuilder);
            break;

          case 1:
          case 3:
          case 4:
            EpisodeContent.EpisodeBuilder episodeBuilder =
              new EpisodeContent.EpisodeBuilder(content);
            episodeBuilder.setCallback(callback);

            contentWrapper = new EpisodeContent(episodeBuilder);
            break;

          default:
            contentWrapper = null;
            break;
        }

        // Emit the wrapper once its content has been loaded.
        if (contentWrapper != null) {
          CompletableSubscribeOn contentLoad = (CompletableSubscribeOn) contentWrapper.load().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
          Single wrapperPending = Single.just(contentWrapper);
          // The wrapper is emitted only after contentLoad completes on the io scheduler; if the
          // load fails, subscribers get that error and no wrapper.
          loader = new SingleDelayWithCompletable<>(wrapperPending, contentLoad);
        }
        // Returns null for content that is neither a movie nor an episode, which is why
        // CymeVanPresenter's runnables check the loader before subscribing.
        return loader;
    }
  }

}
