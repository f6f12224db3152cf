/*
 * Keeps a user's recently watched list in step between the server preferences API and a local
 * cache keyed by user id. Network reads go through fetchRecents, which sends one request per
 * filter and merges the replies into one list; loadRecents runs two such fetches in parallel on
 * the io scheduler and delivers on the shared ExecutorScheduler. Local reads consult only the
 * cache under the current userId, while saveRecents filters new items and chains a cache update, a
 * reload, a server post and a save task. With no user id or access token the network methods
 * return empty or false results without a request.
 */
package app.content3;

import app.browse.CallbackDispatcher2;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.schedulers.Schedulers;

import media.tasks.DispatchCallable;



import app.sorting.SortComparator;

import com.symerex.client.auth.AuthController;
import com.symerex.client.rest.PrefsAPI;
import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.rest.data.RecentsPostData;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.internal.operators.completable.CompletableObserveOn;
import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable;
import io.reactivex.rxjava3.internal.operators.single.SingleObserveOn;
import io.reactivex.rxjava3.internal.operators.single.SingleOnErrorReturn;
import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;
import io.reactivex.rxjava3.internal.schedulers.ExecutorScheduler;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;

import org.slf4j.LoggerFactory;

public final class RecentsRepositoryImpl implements RecentsRepository {

    public static final Logger logger = LoggerFactory.getLogger(RecentsRepositoryImpl.class);

    /**
     * Per-user store of recents; clear() empties its searchRecentsBox and recentsBox.
     */
    public app.recents.RecentsRepository cache;

    public PrefsAPI prefsApi;

    /**
     * Its access token is read on every network call.
     */
    public AuthController authController;

    public ThreadPoolExecutor executor;

    /**
     * Null until getRecordingSubject first creates it.
     */
    public PublishSubject<Boolean> recordingSubject;

    /**
     * Key for every cache lookup and the user sent with requests; null or empty makes fetchRecents
     * and saveRecents return without calling the network.
     */
    public String userId;

    /**
     * Scheduler on which cache tasks run and loaded lists are delivered.
     */
    public ExecutorScheduler scheduler;

    /**
     * Sent as the profile on each request, or null when empty; it must not be null once a request
     * is built.
     */
    public String profileName;

    /**
     * Sends one request per filter and merges the replies into one list; e.g. filters ["movie", "
     * "] send two requests, the second with a null filter, and yield one combined list.
     */
    public final Observable<List<RecentsItem>> fetchRecents(RecentsQuery query) {

        // Without a user id or access token one empty list is emitted and nothing is sent.
        if (!com.symerex.client.util.StringUtils.hasText(userId) || !com.symerex.client.util.StringUtils.hasText(authController.getAccessToken())) {
            return Observable.just(Collections.emptyList());
        }

        List<String> filters = query.filters;
        if (com.symerex.client.util.StringUtils.isEmpty(filters)) {
            // An empty filter list becomes one blank entry so exactly one unfiltered request is
            // sent.
            filters = Collections.singletonList("");
        }

        List<Observable> observables = new ArrayList<>();
        for (String filter : filters) {
            if (com.symerex.client.util.StringUtils.isBlank(filter)) filter = null;
            // With useLimit false no limit is sent; otherwise the number as text, e.g. 100 becomes
            // "100".
            String limit = query.useLimit ? Integer.toString(query.limit) : null;

            // Each reply is expanded with ResponseMapper(0) and each element mapped with
            // ResultMapper(0).
            observables.add(prefsApi.getRecents(
                    userId, authController.getAccessToken(),
                    query.category, query.recordingFilter,
                    filter, profileName.isEmpty() ? null : profileName,
                    limit).flatMapIterable((io.reactivex.rxjava3.functions.Function) new ResponseMapper(0)).map(new ResultMapper(0)));
        }

        // merge subscribes to all requests at once and toList waits for all to complete, so one
        // failed request fails the whole list.
        return Observable.merge((Iterable) observables).toList().toObservable();
    }

    public final io.reactivex.rxjava3.core.Single loadRecents() {
        // Both filter sets stay empty, so each query falls back to a single unfiltered request in
        // fetchRecents.
        Set<String> tvFilters = new HashSet<>();

        RecentsQuery recentTvProgramsQuery = new RecentsQuery();
        recentTvProgramsQuery.recordingFilter = Boolean.TRUE.toString();
        recentTvProgramsQuery.limit = 100;
        recentTvProgramsQuery.filters = new ArrayList<>(tvFilters);

        Set<String> movies_filters = new HashSet<>();
        RecentsQuery recentMovieQuery = new RecentsQuery();
        recentMovieQuery.recordingFilter = Boolean.FALSE.toString();
        recentMovieQuery.limit = 100;
        recentMovieQuery.filters = new ArrayList<>(movies_filters);
        Scheduler ioScheduler = Schedulers.io();
        // Two fetches, recordingFilter "true" and "false", each capped at 100, are merged, passed
        // through ContentMapper(9), de-duplicated by equals and sorted with SortComparator(1).
        Single observeOn = Observable.merge(
                fetchRecents(recentTvProgramsQuery).subscribeOn(ioScheduler),
                fetchRecents(recentMovieQuery).subscribeOn(ioScheduler))
                .flatMap((io.reactivex.rxjava3.functions.Function) new ContentMapper(9))
                .distinct()
                .toSortedList(new SortComparator(1))
                .observeOn(scheduler);
        // CallbackDispatcher2 with kind 4 runs on the sorted list before the subscriber receives
        // it.
        return new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(observeOn, new CallbackDispatcher2(this, 4));
    }

    @Override
    public RecentsItem getItem(String ref_id) {
        return cache.findRecentById(userId, ref_id);
    }

    /**
     * Synchronized so concurrent first calls create only one subject.
     */
    @Override
    public synchronized Observable<Boolean> getRecordingSubject() {
        if (recordingSubject == null) {
            recordingSubject = PublishSubject.create();
        }
        return recordingSubject;
    }

    @Override
    public Single<List<RecentsItem>> getRecents() {
        // Each subscription triggers a fresh network load, mapped by ResponseMapper2.
        return loadRecents().map(new ResponseMapper2(this, 0)).subscribeOn(scheduler);
    }

    @Override
    public Single<List<RecentsItem>> getFilteredRecents(final RecentsQuery query) {
        // onErrorComplete swallows refresh errors, so the local query still runs when the network
        // load fails.
        io.reactivex.rxjava3.core.Completable refresh = Completable.fromSingle(loadRecents());
        io.reactivex.rxjava3.core.Completable completable =
                refresh.onErrorComplete();
        // Filters are joined with commas, e.g. ["movie", "episode"] becomes "movie,episode".
        String join = StringUtils.join(",", query.filters);
        String category = query.category;
        // Non-empty text is parsed with Boolean.valueOf, so "true" gives TRUE and other text such
        // as "yes" gives FALSE; no text gives null.
        Boolean recordingFilter = com.symerex.client.util.StringUtils.hasText(query.recordingFilter)
                ? Boolean.valueOf(query.recordingFilter) : null;
        RecentsQueryTask task = new RecentsQueryTask(this, join, category, recordingFilter, 0);
        Single subscribeOn = new io.reactivex.rxjava3.internal.operators.single.SingleFromCallable<>(task)
                .subscribeOn(scheduler);
        // The callable is subscribed only after the refresh completes, whether it succeeded or
        // failed.
        return new SingleDelayWithCompletable<>(subscribeOn, completable);
    }

    @Override
    public Single<List<RecentsItem>> getWatchHistory() {
        // Runs DispatchCallable with kind 1 on the scheduler, with no network refresh first.
        return new io.reactivex.rxjava3.internal.operators.single.SingleFromCallable(new DispatchCallable(this, 1))
                .subscribeOn(scheduler);
    }

    @Override
    public Single<List<RecentsItem>> getRecordings() {
        // Asks only the "recording" filter, with recordingFilter "true" and no limit sent.
        Set<String> recordingsCategory = new HashSet<>();
        final String recordingsCategoryString = "recording";
        recordingsCategory.add(recordingsCategoryString);

        RecentsQuery recordingsQuery = new RecentsQuery();
        recordingsQuery.recordingFilter = Boolean.TRUE.toString();
        recordingsQuery.useLimit = false;
        recordingsQuery.filters = new ArrayList<>(recordingsCategory);

        // Same mapping, de-duplication and sort as loadRecents, but results are not moved to the
        // scheduler and no success callback runs.
        return fetchRecents(recordingsQuery)
                .subscribeOn(Schedulers.io())
                .flatMap((io.reactivex.rxjava3.functions.Function) new ContentMapper(9))
                .distinct()
                .toSortedList(new SortComparator(1));
    }

    @Override
    public long getStreamPosition(String refId) {
        // Returns 0 when the item is missing or its position is null or not a whole number, e.g.
        // "abc" or "12.5"; "3000" gives 3000.
        RecentsItem item = cache.findRecentById(userId, refId);
        if (item != null) {
            String streamPosition = item.item.current_stream_position;
            try {
                return Long.parseLong(streamPosition);
            }
            catch (Exception e) {}
        }
        return 0;
    }

    @Override
    public void clear() {
        // Once userId is null, later network calls return empty or false until a user is set
        // again.
        cache.searchRecentsBox.removeAll();
        cache.recentsBox.removeAll();
        userId = null;
    }

    @Override
    public List<RecentsItem> getLocalRecents() {
        return cache.getRecentItems(userId);
    }

    @Override
    public Single saveRecents(ArrayList newItems) {
        // Keeps items with 0 <= position <= duration and non-empty ref_id and ref_type; unreadable
        // numbers count as -1, so position "120" with duration "100" is dropped, as is position
        // "0" with an unreadable duration.
        ArrayList<RecentsListItem> filteredItems = new ArrayList<>();
        for (RecentsListItem item : (ArrayList<RecentsListItem>) newItems) {
            long position = -1;
            try {
                position = Long.parseLong(item.current_stream_position);
            }
            catch (Exception e) {}

            long duration = -1;
            try {
                duration = Long.parseLong(item.duration);
            }
            catch (Exception e) {}

            if (position >= 0 && position <= duration) {
                if (StringUtils.hasText(item.ref_id) && StringUtils.hasText(item.ref_type)) {
                    filteredItems.add(item);
                }
            }
        }

        // With nothing to post, or no user or token, false is returned and nothing is sent.
        if (com.symerex.client.util.StringUtils.isEmpty(filteredItems) || !com.symerex.client.util.StringUtils.hasText(userId) || !com.symerex.client.util.StringUtils.hasText(authController.getAccessToken())) {
            return Single.just(Boolean.FALSE);
        }
        // Starts empty and is shared by RecentsUpdateTask and the error mapper, so what the task
        // puts in it is what the mapper writes back to the cache if the chain fails.
        ArrayList<RecentsListItem> cachedCopies = new ArrayList();
        // Captured now so the update, post and save use one user even if userId changes during the
        // chain.
        final String kId = this.userId;
        io.reactivex.rxjava3.core.Single loadRecents = loadRecents();
        // Reload errors are passed to ContentMapper(0) for a value to emit instead.
        io.reactivex.rxjava3.core.Completable reload = Completable.fromSingle(
                new SingleOnErrorReturn<>(loadRecents, new ContentMapper(0), null));
        Completable updateTask = new io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction(
                new RecentsUpdateTask(this, cachedCopies, filteredItems, kId));
        ExecutorScheduler scheduler = this.scheduler;
        Completable subscribeOn = updateTask.subscribeOn(scheduler);

        // Order: the update task runs on the scheduler, then the reload, then addRecents on io,
        // and completion is observed on the scheduler. The addRecents request is built now but
        // subscribed only after the reload.
        Completable observeOn = subscribeOn.andThen(
                reload).andThen(
                this.prefsApi.addRecents(
                        kId,
                        this.authController.getAccessToken(),
                        new RecentsPostData(filteredItems)
                        ).subscribeOn(
                        Schedulers.io())
                ).observeOn(
                scheduler);

        // RecentsSaveTask runs only after the whole chain completes. Any error goes to
        // RecentsMapper kind 0, which caches cachedCopies and returns false.
        io.reactivex.rxjava3.core.Single saveTask =
                new io.reactivex.rxjava3.internal.operators.single.SingleFromCallable<>(new RecentsSaveTask(this, filteredItems, kId));
        // On success the emitted value is whatever RecentsSaveTask returns.
        return new SingleOnErrorReturn<Boolean>(new SingleDelayWithCompletable(saveTask,
                observeOn),
                new RecentsMapper(this, cachedCopies, filteredItems, 0),
                    null);
    }
}
