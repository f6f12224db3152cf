package app.series;

import app.browse.SwitchConsumer;
import app.browse.SwitchRunnable;
import app.cache.CallbackAdapter;
import app.common.Mappers;
import app.common.StringFormatter;
import app.dispatch.DispatchingCallback;
import app.functions.Combiners;
import app.functions.ContentConsumer;
import app.functions.ItemFilter;
import app.loaders.DeferredSource;
import app.media.ResultMapper;
import app.content3.ResponseMapper;
import app.state.SeriesState;
import content.ContentSupplier;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Supplier;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ondemand.OnDemandApi;
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsManager;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.internal.operators.completable.CompletableSubscribeOn;
import io.reactivex.rxjava3.internal.operators.maybe.MaybeOnErrorNext;
import io.reactivex.rxjava3.internal.operators.maybe.MaybeSwitchIfEmpty;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;
import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;

import java.util.ArrayList;
import java.util.Objects;

import tv.inline.ContentWrapper;

/**
 * Series loader whose equals and hashCode use only currentContent, lastContent and nextContent.
 * Two instances holding the same three items compare equal whatever their series id, options,
 * state or loaded flag.
 */
public final class SeriesContent extends SeriesLoader implements ContentWrapper {
   public ContentData episodeContent;
   public ContentData lastContent;
   public ContentData nextContent;
   public SeriesOptionsManager seriesOptions;
   public SeriesState seriesState;
   public boolean loaded;

   public SeriesContent() {
      super((String) null, (String) null);
      throw null;
   }

   public SeriesContent(ContentData data, String source) {
      super(data, source);
   }

   public SeriesContent(String first, String second) {
      super(first, second);
   }

   public SeriesContent(String first, String second, boolean flag, String third, String fourth, ArrayList list) {
      super(first, second, flag, third, fourth, list);
   }

   /**
    * Builds a completable that loads series options. The two deferred sources are concatenated in
    * this order and reduced with Combiners(27). An error in that chain goes to ResponseMapper(9).
    * The defaults from ContentSupplier, built from userRegions and seriesId, are used only when
    * nothing comes out. The result is handed to ContentConsumer(this, 7) before the chain is
    * exposed as a CompletableSubscribeOn.
    */
   public final CompletableSubscribeOn loadSeriesOptions() {
      io.reactivex.rxjava3.core.Maybe reduced = io.reactivex.rxjava3.core.Observable.concat(io.reactivex.rxjava3.core.Observable.defer((Supplier) new RecordingSupplier(this, 1)), io.reactivex.rxjava3.core.Observable.defer(new DeferredSource(this, 2)))
         .reduce(new Combiners(27));
      ResponseMapper fallback = new ResponseMapper(9);
      MaybeOnErrorNext onErrorNext = new MaybeOnErrorNext(reduced, fallback);
      String seriesId = this.seriesId;
      io.reactivex.rxjava3.core.Maybe defaultOptions = io.reactivex.rxjava3.core.Observable.defer((Supplier) new ContentSupplier(1, this.userRegions, seriesId)).singleElement();
      Objects.requireNonNull(defaultOptions, "other is null");
      // Falls back to the default options when the combined sources yield nothing
      MaybeSwitchIfEmpty switchIfEmpty = new MaybeSwitchIfEmpty<>(onErrorNext, defaultOptions);
      ContentConsumer consumer = new ContentConsumer(this, 7);
      io.reactivex.rxjava3.core.Maybe peek = switchIfEmpty.doOnSuccess(
            consumer);
      io.reactivex.rxjava3.core.Completable ignored = new io.reactivex.rxjava3.internal.operators.maybe.MaybeIgnoreElementCompletable<>(peek);
      return (CompletableSubscribeOn) ignored.onErrorComplete().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
   }

   @Override
   public final boolean equals(Object obj) {
      boolean result;
      if (this == obj) {
         result = true;
         return result;
      } else {
         result = false;
         if (obj != null) {
            if (this.getClass() == obj.getClass()) {
               SeriesContent other = (SeriesContent)obj;
               // The same three fields feed hashCode, so instances that are equal here also share
               // a hash.
               if (Objects.equals(this.currentContent, other.currentContent)
                  && Objects.equals(this.lastContent, other.lastContent)
                  && Objects.equals(this.nextContent, other.nextContent)) {
                  result = true;
               }

               return result;
            }

            result = false;
         }

         return result;
      }
   }

   @Override
   public final ContentData getContent() {
      return this.currentContent;
   }

   /** The latest available episode of the series, once loadFirstEpisode has loaded it (nextContent). */
   public final ContentData getLatestAvailableEpisode() {
      return this.nextContent;
   }

   @Override
   public final ContentData getPreviousContent() {
      // Always null, even when lastContent is set.
      return null;
   }

   @Override
   public final int hashCode() {
      return Objects.hash(this.currentContent, this.lastContent, this.nextContent);
   }

   @Override
   public final boolean isDownloadable() {
      return false;
   }

   @Override
   public final boolean isSelected() {
      // Selection state is read straight from the inherited skipEntitlements flag.
      return this.skipEntitlements;
   }

   /**
    * Two paths, chosen by sourceName. With an empty sourceName, five loads are combined through
    * io.reactivex.rxjava3.core.Completable.o: first episode, series data, episode list, episodes and options. With a sourceName,
    * only the series details are fetched, and RecordingSupplier(this, 0) is chained after them.
    */
   @Override
   public final io.reactivex.rxjava3.core.Completable loadContent() {
      String sourceName = this.sourceName;
      if (StringUtils.isEmpty(sourceName)) {
         io.reactivex.rxjava3.core.Completable firstEpisode = this.loadFirstEpisode();
         // Series data is mapped with Mappers(23) and passed to SwitchConsumer(this, 15).
         // SwitchRunnable(this, 6) is attached to the resulting completable.
         SingleFlatMap seriesData = loadSeriesData(true);
         Mappers mapper = new Mappers(23);
         io.reactivex.rxjava3.core.Single mapped = new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(seriesData,
               mapper);
         SwitchConsumer consumer = new SwitchConsumer(this, 15);
         Single subscribed = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(mapped, consumer).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
         io.reactivex.rxjava3.core.Completable seriesLoad = new io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle<>(subscribed);
         return io.reactivex.rxjava3.core.Completable.mergeArray(
               firstEpisode,
               seriesLoad.onErrorComplete().doOnComplete(new SwitchRunnable(this, 6)),
               this.loadEpisodeList(),
               this.loadEpisodes(),
               this.loadSeriesOptions()
         );
      }
      // A non-empty sourceName skips every per-series load above. Errors from the details request
      // go to Combiners(26).
      Single details = SeriesLoader.fetchSeriesDetails(sourceName, null).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
      SeriesLoadConsumer consumer = new SeriesLoadConsumer(this, 1);
      io.reactivex.rxjava3.core.Single withConsumer = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(details,
            consumer);
      Combiners errorHandler = new Combiners(26);
      io.reactivex.rxjava3.core.Single handled = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnError<>(withConsumer,
            errorHandler);
      io.reactivex.rxjava3.core.Completable detailsLoad = new io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle<>(handled);
      RecordingSupplier action = new RecordingSupplier(this, 0);
      return detailsLoad.andThen(new io.reactivex.rxjava3.internal.operators.completable.CompletableDefer((Supplier) action));
   }

   /**
    * seriesOptions is dereferenced as soon as this method is called, so it must be set beforehand.
    * Options passing ItemFilter(20) are gathered into one list for DispatchingCallback(this, 12).
    * Errors go to CallbackAdapter(21).
    */
   public final io.reactivex.rxjava3.core.Completable loadEpisodeList() {
      String seriesId = this.seriesId;
      Single options = this.seriesOptions
         .observeOptions(seriesId, true)
         .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
         .filter(new ItemFilter(20))
         .toList();
      DispatchingCallback callback = new DispatchingCallback(this, 12);
      io.reactivex.rxjava3.core.Single withCallback = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(options,
            callback);
      CallbackAdapter errorHandler = new CallbackAdapter(21);
      io.reactivex.rxjava3.core.Single handled = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnError<>(withCallback,
            errorHandler);
      io.reactivex.rxjava3.core.Completable completable = new io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle<>(handled);
      return completable.onErrorComplete();
   }

   /**
    * Makes a request only while currentContent is null. Otherwise it returns CompletableEmpty.INSTANCE and an episode
    * that is already known is left untouched.
    */
   public final io.reactivex.rxjava3.core.Completable loadFirstEpisode() {
      if (this.currentContent == null) {
         String seriesId = this.seriesId;
         OnDemandApi api = AppManager.services.onDemandApi.get();
         // ContentMapper mode 0 takes the first item of the search page. It throws
         // IllegalStateException when the page has no items, so a series with no results fails
         // this load.
         Single series = api.requestSeries(seriesId).flatMap(new ResultMapper(2, api, seriesId)).map(new ContentMapper(seriesId, 0)).singleOrError()
               .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
         SeriesLoadConsumer consumer = new SeriesLoadConsumer(this, 0);
         io.reactivex.rxjava3.core.Single withConsumer = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(series,
               consumer);
         return new io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle<>(withConsumer);
      }

      return io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE;
   }

   /**
    * Episodes are fetched for seriesId and userRegions, mapped with Mappers(21) and handed to
    * LatestEpisodeConsumer(this, 0). Errors go to StringFormatter(24).
    */
   public final io.reactivex.rxjava3.core.Completable loadEpisodes() {
      Single episodes = SeriesLoader.fetchEpisodes(this.seriesId, this.userRegions, true, false).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
      Mappers mapper = new Mappers(21);
      io.reactivex.rxjava3.core.Single mapped = new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(episodes,
            mapper);
      LatestEpisodeConsumer consumer = new LatestEpisodeConsumer(this, 0);
      io.reactivex.rxjava3.core.Single withConsumer = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(mapped,
            consumer);
      StringFormatter errorHandler = new StringFormatter(24);
      io.reactivex.rxjava3.core.Single handled = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnError<>(withConsumer,
            errorHandler);
      io.reactivex.rxjava3.core.Completable completable = new io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle<>(handled);
      return completable.onErrorComplete();
   }

   /** The episode whose airing time a series card shows: the latest available episode (nextContent). */
   public final ContentData getUpcomingContent() {
      return this.nextContent;
   }

   /** Whether the series may be previewed inline; the inline loader starts it disabled. */
   public boolean enabled = true;

   /** The profile's recents (the inline loader hands them over with the series). */
   public app.personalization.PersonalizationModelProxy personalization;

   /** The episode to resume for the series (loadContent's series load finds it), null before. */
   public final ContentData getFirstContent() {
      return this.episodeContent;
   }

   @Override
   public final io.reactivex.rxjava3.core.Completable load() {
      return loadContent();
   }

   @Override
   public final int identity() {
      return getStableId();
   }

   @Override
   public final ContentData content() {
      return getContent();
   }

   @Override
   public final boolean isEnabled() {
      return this.enabled;
   }

   /** The latest available episode that loadEpisodes brought in (nextContent). */
   @Override
   public final ContentData loadedContent() {
      return this.nextContent;
   }

   /** The series' media are narrowed to active providers unless entitlements are skipped. */
   @Override
   public final boolean resolvesLinked() {
      return !this.skipEntitlements;
   }

   // The interface's other members (Kotlin defaults that a Java class must write out), as its
   // Kotlin implementers get them.

   @Override
   public final ContentData getContentData() {
      return content();
   }

   @Override
   public final int getKey() {
      return identity();
   }

   @Override
   public final boolean hasPreview() {
      return isEnabled();
   }

   @Override
   public final String getOttProvider() {
      ContentData content = content();
      return content != null && app.lineup.LineupUtils.isBte2Provider(content.providerId) ? content.providerId : null;
   }

   @Override
   public final boolean getHideProgress() {
      return false;
   }

   /** Whether the user's lineup has a channel that can record the series (loadEpisodeList finds them). */
   public final boolean isSubscribed() {
      return this.seriesState != null && this.seriesState.isSubscribed();
   }

   /** isSubscribed, under the name the TV series details row reads. */
   public final boolean getSubscribed() {
      return isSubscribed();
   }

   /** The profile's settings for this series' episodes (its watch history). */
   public final SeriesSettings getSeriesSettings() {
      return new SeriesSettings();
   }

   /**
    * Whether a click on the series row's buttons comes from its enabled content, passed on as the
    * action's isPrimary flag (as MovieContent.isPrimary): ButtonClickListener's KIND_EPISODE reads
    * it under this name, ActionClickListener2 as {@link #getPosition()}.
    */
   public final boolean getSeriesInfo() {
      return isEnabled();
   }

   /** {@link #getSeriesInfo()} under the name ActionClickListener2 reads. */
   public final boolean getPosition() {
      return getSeriesInfo();
   }
}
