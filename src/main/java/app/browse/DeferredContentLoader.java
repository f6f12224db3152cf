/*
 * Builds one of four deferred RxJava sources for its input, chosen by kind: the next page load for
 * a PagedContentRow, a movie lookup, a parental-control toggle, or a series request. Each branch
 * casts input to the type it expects. Nothing is built until get runs, so under Completable.defer
 * (as PagedContentRow uses it) every subscription reads the current row and data-source state.
 * Schedulers split the work between the io threads and the Android main thread.
 */
package app.browse;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Supplier;

import app.content.ContentRequest;
import app.data.ContentRepository;
import app.di2.AppComponent;
import app.series.MovieContent;
import app.series.SeriesRequest;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.parental.ParentalControlsModel;
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsProvider;
import com.symerex.client.rest.data.Account;
import com.symerex.client.rest.data.ParentalControl;
import com.symerex.client.rest.data.Profile;

import io.reactivex.rxjava3.internal.operators.single.SingleObserveOn;

import java.util.NoSuchElementException;

public final class DeferredContentLoader implements Supplier {
    /**
     * 0 selects the paged load, 1 the movie, 2 the parental toggle, and any other value the series
     * request; an input of the wrong type makes get throw ClassCastException.
     */
    public final int kind;
    public final Object input;

    public DeferredContentLoader(Object input, int kind) {
        this.kind = kind;
        this.input = input;
    }

    // The kind selects which deferred source is built for the input.
    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                PagedContentRow row = (PagedContentRow) input;
                ContentDataSource<Object> dataSource = (ContentDataSource<Object>) row.dataSource;
                // With no further pages the returned completable finishes at once and no callbacks
                // run.
                if (dataSource.hasMore()) {
                    StartLoadAction startAction = new StartLoadAction(row, 0);
                    // The start action runs first, as part of the returned source.
                    Completable startCompletable = Completable.fromAction(startAction).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
                    // Items are fetched on the io scheduler and collected into one list, so the
                    // callback gets the whole page at once, on the main thread.
                    Single single = dataSource.load(row.request)
                            .toList()
                            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
                    CallbackDispatcher2 callbackDispatcher = new CallbackDispatcher2(row, 0);
                    // doOnEvent gives the dispatcher the list on success or the error on failure
                    // before the completable ends.
                    Single singleOperator = single.doOnEvent(callbackDispatcher);
                    Completable completable = Completable.fromSingle(singleOperator);
                    // doFinally runs the switch runnable after completion, error or disposal, so
                    // it also runs when the load fails.
                    return startCompletable.andThen(completable).doFinally(new SwitchRunnable(row, 0));
                }

                return Completable.complete();
            }
            case 1: {
                ContentData movie = ((MovieContent) input).getMovie2();
                // A missing movie ends get with NoSuchElementException rather than reaching
                // Single.just, which rejects null.
                if (movie == null) {
                    throw new NoSuchElementException();
                }
                return Single.just(movie);
            }
            case 2: {
                ParentalControlsModel thiz = (ParentalControlsModel) input;
                String activeProfileId = thiz.getProfileId();
                ParentalControl pc = new ParentalControl();
                // The setting is inverted: when controls are enabled now, the "false" strings and
                // enabled=false are sent, and the reverse when they are disabled.
                if (thiz.isParentalControlEnabled()) {
                    pc.parental_control_tv = "false";
                    pc.parental_control_movie = "false";
                    pc.enabled = false;
                } else {
                    pc.parental_control_tv = "true";
                    pc.parental_control_movie = "true";
                    pc.enabled = true;
                }
                String authorization = thiz.authController.getBearerToken();
                Completable completable = thiz.accountService.updateParentalControl(authorization, activeProfileId, pc);
                ProfileManager profileManager = thiz.profileManager;
                Profile activeProfile = profileManager.getActiveProfile();
                // This throws after the server call is built but before anything subscribes to it,
                // so no request goes out.
                if (activeProfile == null) {
                    throw new IllegalStateException("No active profile");
                }
                Account account = activeProfile.account;
                // The local Account fields change as soon as get runs, before the server update
                // completes, and pin_enabled is set true in both branches.
                account.pin_enabled = true;
                account.parental_control_enabled = pc.enabled;
                // The profile save is subscribed only after the server call completes; if that
                // call fails the save is skipped, though the fields above are already changed.
                return completable.andThen(Completable.fromSingle(profileManager.updateProfile(activeProfile)));
            }
            default: {
                ContentRequest request = (ContentRequest) input;
                String contentId = request.contentModel.getCurrentContent().id;
                String sortedUserRegion = AppManager.appComponent.getUserRegionManager().getSortedUserRegion();
                ContentRepository repository = AppManager.appComponent.getContentRepository();
                SeriesRequest seriesRequest = new SeriesRequest(contentId, sortedUserRegion);
                seriesRequest.useCache = false;
                AppComponent component = AppManager.appComponent;
                seriesRequest.seriesOptions = new SeriesOptionsProvider(component);
                seriesRequest.contentRepository = repository;
                // The request keeps this series request as its loader, so each call of get
                // replaces the previous one.
                request.loader = seriesRequest;
                return seriesRequest.execute();
            }
        }
    }
}
