/*
 * One Rx Function class whose constructor branch picks among fourteen unrelated mappings: cases 0
 * to 12 plus default. argument carries the context object that each case casts to its own type,
 * and apply casts its input the same way, so a mismatched branch and argument fails with
 * ClassCastException. DataSupplier uses branch 0 as the repeat handler of its catch-up query.
 * Several cases call getClass() on the argument only to throw NullPointerException early when it
 * is null. Cases 4, 6 and 7 return their input object, updated or as is.
 */
package app.dispatch4;

import android.util.TimingLogger;

import app.aggregator.TileListLoader;
import app.alerts.AlertAudioInfo;
import app.alerts.EasAlertFragment;
import app.alerts.StatsListener;
import app.alerts.EasAlertSubscriber;
import app.alerts.SharedDataMapper;
import app.config.RecordingResultMapper;
import app.content3.ResponseMapper;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Observable;
import app.di2.AppComponent;
import app.eas.EasPollingScheduler;
import io.reactivex.rxjava3.functions.Function;
import app.playback5.PlaybackTask;
import app.offers.RawOffer;
import app.playback.PlaybackSessionModel;
import app.playback.PlaybackSessionProvider;
import app.playback.TimingSplitConsumer;
import app.content.ContentPresenter;
import app.repeat.RepeatCondition;
import app.scheduler.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.series.EpisodeLists;
import app.series.RecordingSeasonProvider;
import app.series.SeriesContent;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ProgramGuideDataSource;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.alert.EmergencyAlertEvent;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ondemand.OnDemandApi;
import com.symerex.client.connect.core.parental.ParentalCheck;
import com.symerex.client.connect.core.parental.ParentalControls;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.Result2;
import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class ResultMapper implements Function {

    public final int branch;
    public final Object argument;

    public ResultMapper(Object argument, int branch) {
        this.branch = branch;
        this.argument = argument;
    }

    @Override
    public final Object apply(Object arg) {
        switch (branch) {
            case 0: {
                Observable obs = (Observable) arg;
                CatchupSourceHolder holder = (CatchupSourceHolder) this.argument;
                holder.getClass();
                // repeatWhen passes in the stream of completions. takeWhile lets each completion
                // through, which triggers another subscription, only while RepeatCondition(holder,
                // 1) holds; the first rejected completion ends the repeating.
                return obs.takeWhile(new RepeatCondition(holder, 1));
            }
            case 1: {
                AlertAudioInfo info = (AlertAudioInfo) arg;
                StatsListener dataBinder = (StatsListener) this.argument;
                dataBinder.getClass();
                Completable op;
                // Logged on every alert, including one dropped just below.
                AppLogger.getInstance().logEvent(new EmergencyAlertEvent());
                if (dataBinder.browseController.getCurrentFragment() instanceof EasAlertFragment) {
                    // An alert screen is already current, so this completes at once and no second
                    // screen is shown over it.
                    op = Completable.complete();

                } else {
                    EasAlertFragment alertFragment = new EasAlertFragment();
                    // Only the termination of the alert flow matters here, so its elements are
                    // ignored and a Completable is returned.
                    op = Observable.create(new EasAlertSubscriber(dataBinder, alertFragment, info)).ignoreElements();
                }
                return op;
            }
            case 2: {
                PlaybackSessionModel model = (PlaybackSessionModel) arg;
                ContentData programContent = model.programContent;
                ProgramData metadata = programContent.program;
                Observable recordingObservable2;
                // Details are requested only when the program allows catch-up or start-over. The
                // request runs on the io scheduler, results arrive on the main thread, and the
                // TimingLogger in argument records a split per result. Errors are handed to
                // SharedDataMapper(1) for the replacement stream.
                if (metadata.is_catchup_enabled || metadata.is_startover_enabled) {
                    recordingObservable2 = RecordingUtils
                            .fetchCatchupDetails(programContent.id).toObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .doOnNext(new TimingSplitConsumer((TimingLogger) this.argument, 1))
                            .onErrorResumeNext(new SharedDataMapper(1));
                } else {
                    // Without either flag, a Failure is emitted and no request is made.
                    recordingObservable2 = Observable.just(Result2.Failure.INSTANCE);
                }
                return recordingObservable2;
            }
            case 3: {
                Result2 result2 = (Result2) arg;
                PlaybackSessionProvider sessionProvider = (PlaybackSessionProvider) this.argument;
                Single singles;
                if (result2 instanceof Result2.Failure) {
                    // A Failure result becomes an error Single carrying a fixed message.
                    singles = Single.error(new SimpleException("Could not fetch catchup details"));
                } else {
                    String channelId = sessionProvider.request.id;
                    Recording recording = (Recording) ((Result2.Success) result2).value;
                    // On success, the value is taken as the Recording. The EPG entry for the
                    // request's channel id is fetched and combined with it by
                    // RecordingResultMapper, and ResponseMapper then maps that into the Single
                    // that is returned.
                    Single dmaSavesSingle = ((AppComponent) AppManager.dependencyProvider.component).getEpgRepository().fetch(channelId)
                            .map(new RecordingResultMapper(sessionProvider, recording));
                    ResponseMapper responseMapper = new ResponseMapper(sessionProvider);
                    singles = new SingleFlatMap<>(dmaSavesSingle, (Function) responseMapper);
                }
                return singles;
            }
            case 4: {
                OfferData offerData = (OfferData) arg;
                // Only the first raw offer with the same id is applied; its thumbnail formats
                // replace the offer's, and the thumbnail id and display position are overwritten.
                // With no match, offerData returns untouched.
                for (RawOffer offer : (ArrayList<RawOffer>) this.argument) {
                    if (offerData.offer_id.equals(offer.offerId)) {
                        offerData.thumbnail_id = "";
                        offerData.thumbnail_format_list = offer.thumbnailFormats;
                        offerData.display_position = -1L;
                        break;
                    }
                }
                return offerData;
            }
            case 5: {
                AggregatorTileListResponse listResponse = (AggregatorTileListResponse) arg;
                TileListLoader tileListLoader = (TileListLoader) this.argument;
                tileListLoader.getClass();
                Observable<AggregatorTileListResponse.Tiles> obs;
                // A null or empty tile list becomes a DATA_ERROR with a localized message, so
                // nothing is emitted.
                if (StringUtils.isNullOrEmpty(listResponse.tiles)) {
                    obs = Observable.error(new SimpleException(ErrorType.DATA_ERROR,
                            AppManager.dependencies.localization().getString(2132018271)));

                } else {
                    for (AggregatorTileListResponse.Tiles tiles : listResponse.tiles) {
                        // Every character outside A-Z, a-z and 0-9 becomes an underscore after
                        // lowercasing; for example, "Top Picks!" gives the key
                        // "aggregator_top_picks_". An empty lookup keeps the original name.
                        String str = "aggregator_" + tiles.tile_name.toLowerCase().replaceAll("[^A-Za-z0-9]", "_");
                        String text = AppManager.dependencies.localization().getStringByKey(str);
                        if (text.isEmpty()) {
                            text = tiles.tile_name;
                        }
                        tiles.tile_name = text;
                    }
                    obs = Observable.fromIterable(listResponse.tiles);
                }
                return obs;
            }
            case 6: {
                List recordingContentList = (List) arg;
                RecordingSeasonProvider seasonProvider = (RecordingSeasonProvider) this.argument;
                seasonProvider.seasons.addAll(recordingContentList);
                return recordingContentList;
            }
            case 7: {
                ContentData content = (ContentData) arg;
                SeriesContent seriesContent = (SeriesContent) this.argument;
                seriesContent.lastContent = content;
                return content;
            }
            case 8: {
                SearchDetailsResponse searchResponse = (SearchDetailsResponse) arg;
                ProgramGuideDataSource dataSource = (ProgramGuideDataSource) this.argument;
                // For example, with total 45 and offset 20, a page of 20 hits moves the offset to
                // 40 and leaves hasMore true. A following page of 5 moves it to 45 and sets
                // hasMore false. An empty page always sets hasMore false, whatever total says.
                dataSource.pageOffset += searchResponse.hits.size();
                dataSource.hasMore = searchResponse.hits.size() > 0 && searchResponse.total > dataSource.pageOffset;
                return Observable.fromIterable(searchResponse.hits);
            }
            case 9: {
                Profile profile = (Profile) arg;
                ProfileManager profileManager = (ProfileManager) this.argument;
                return ProfileManager.updateProfileAndReload(profileManager, profile);
            }
            case 10: {
                String profileId = (String) arg;
                ParentalCheck holder = (ParentalCheck) this.argument;
                holder.getClass();
                // The logger flag and the static ParentalControls state are set before
                // verification starts, so they hold the content being checked while verify runs.
                AppLogger.getInstance().parentalControlsInfo.setParentalControlsDisplayed(true);
                ParentalControls.initialized = true;
                ParentalControls.currentContent = holder.content;
                return holder.verifier.verify(holder.request, profileId);
            }
            case 11: {
                EpisodeLists episodeLists = (EpisodeLists) arg;
                ContentPresenter presenter = (ContentPresenter) this.argument;
                presenter.getClass();
                // Wraps the episode lists and presenter in a PlaybackTask of kind 6.
                return new PlaybackTask(6, presenter, episodeLists);
            }
            case 12: {
                Long value = (Long) arg;
                EasPollingScheduler poller = (EasPollingScheduler) this.argument;
                poller.getClass();
                AppLogger.getInstance().info("EASAlertListener", "next poll delay for EAS {} seconds", poller.pollDelaySeconds);
                // The incoming tick value is ignored; each emission is replaced by the poller's
                // pollDelaySeconds as read on that call.
                return poller.pollDelaySeconds;
            }
            default: {
                SharedRefDetailsResponse response = (SharedRefDetailsResponse) arg;
                ((OnDemandApi) this.argument).getClass();
                LinkedList sharedRefs;
                // Both paths return a new LinkedList: a copy of the response's refs, or an empty
                // one.
                if (!response.shared_refs.isEmpty()) {
                    sharedRefs = new LinkedList<>(response.shared_refs);
                } else {
                    sharedRefs = new LinkedList<>();
                }
                return sharedRefs;
            }
        }
    }
}
