package app.dispatch4;

import android.content.Context;
import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PresenterSelector;

import batch.BatchResultCollector;
import app.browse.CallbackDispatcher;
import app.content3.ContentMapper;
import app.performance.PerformanceTask;
import app.sort.SortComparator;
import stats.BatchResultHandler;

import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.util.ImpressionTracker;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.operators.single.SingleObserveOn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads catchup programs from content for ArrayAdapter per batch.
 */
@SuppressWarnings({"FieldCanBeLocal", "Convert2Diamond"})
public final class CatchupLoader extends ImpressionTracker {
    public static final int INITIAL_INDEX = 0;
    public final long startTime;
    public final ArrayObjectAdapter rows;
    public final LinkedHashMap<String, Channel> catchupPrograms;
    public final Context context;
    public final ArrayList<Channel> programs;
    public final EpgGuideFragment.SelectionState owner;
    public final PresenterSelector selector;
    public int pendingBatches;
    public int loadedCount = 0;

    public CatchupLoader(Context context, ArrayList<Channel> programs, long startTime,
                         ArrayObjectAdapter rows, final Channel initialSelection,
                         PresenterSelector selector,
                         EpgGuideFragment.SelectionState owner) {
        this.context = context;
        this.programs = programs;
        // Only catchup-enabled programs are kept, keyed by channelId. A repeated channelId
        // replaces the value but keeps the first insertion position.
        catchupPrograms = new LinkedHashMap<>(programs.size());
        for (Channel program : programs) {
            if (program.data.is_catchup_enabled) {
                catchupPrograms.put(program.channelId, program);
            }
        }
        this.startTime = startTime;
        this.rows = rows;
        // Extra batches to merge into the first load. A selection at index 65 gives 65 / 30 = 2.
        // An empty list gives -1 / 30 = 0.
        pendingBatches = findStartIndex(initialSelection.startTime, programs) / 30;

        this.selector = selector;
        this.owner = owner;
    }

    /**
     * Finds the index of the item in the given list with the specified start time.
     *
     * @param startTime the start time to search for.
     * @param channels the list to search in.
     * @return the index of the item with the same start time, or the index before the first later one.
     */
    public static int findStartIndex(final long startTime, ArrayList<Channel> channels) {
        int idx = INITIAL_INDEX;
        while (idx < channels.size()) {
            Channel program = channels.get(idx);
            final long time = program.startTime;
            if (time == startTime) {
                return idx;
            } else if (time > startTime) {
                return Math.max(0, idx - 1);
            }
            idx++;
        }

        // No later item: return the last index
        return channels.size() - 1;
    }

    @Override
    public final int getItemCount() {
        return rows.size();
    }

    @Override
    public final Completable loadNextPage() {
        // Reached only when no program has catchup enabled. The empty view is shown and made
        // focusable, and nothing is loaded.
        if (catchupPrograms.isEmpty() == true) {

            EpgGuideFragment fragment = owner.fragment;
            fragment.loadingIndicator.hideProgress();
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.emptyView.setFocusable(true);
            fragment.contentLoader.dispose();
            return Completable.complete();
        }
        // Return immediately if there are no more items:
        if (loadedCount >= catchupPrograms.size()) {
            return Completable.complete();
        }

        // Allocate a benchmark task:
        PerformanceTask task = new PerformanceTask(-1L, -1L, "Catchup");

        // Prepare the batch for loading:
        Observable<List<CatchupProgramItem>> source =
                nextBatch().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
        // Only the first call merges extra batches. The counter ends at 0, so later calls load one
        // batch each.
        while (pendingBatches > 0) {
            source = source.mergeWith(nextBatch().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()));
            pendingBatches--;
        }

        // Loading on background thread, then process combined batch result into sorted list,
        // then dispatch to the main thread.
        SortComparator comparator = new SortComparator(1);
        // Merged batches finish in any order, so rows are sorted after all of them are combined.
        io.reactivex.rxjava3.core.Single sorted = source.flatMap((io.reactivex.rxjava3.functions.Function) new ContentMapper(9))
                .toSortedList(new EpgContentHolder(comparator))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
        CallbackDispatcher dispatcher = new CallbackDispatcher(task, 2);
        io.reactivex.rxjava3.internal.operators.single.SingleDoOnError dispatched =
                new io.reactivex.rxjava3.internal.operators.single.SingleDoOnError<>(sorted, dispatcher);
        BatchResultHandler handler = new BatchResultHandler(1, this, task);
        io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess handled =
                new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(dispatched, handler);
        return Completable.fromSingle(handled);
    }

    /**
     * Fetches a batch of catchup programs.
     */
    public final Observable<List<CatchupProgramItem>> nextBatch() {
        if (loadedCount >= catchupPrograms.size()) {
            return Observable.empty();
        }
        // Batches hold up to 30 keys. With 75 keys they are 0-30, 30-60 and 60-75.
        int batchEnd = Math.min(loadedCount + 30, catchupPrograms.size());
        final List<String> batch = new ArrayList<>(catchupPrograms.keySet()).subList(loadedCount, batchEnd);
        // Advanced when the observable is built, not when it is subscribed, so a batch that is
        // never subscribed is skipped for good.
        loadedCount += batch.size();

        // Map containing program id as key and a content list as value:
        final LinkedHashMap<String, List<Channel>> batchResult = new LinkedHashMap<>(batch.size());

        for (String contentId : batch) {
            // Every key gets an empty list first, so a channel with no results still yields an
            // entry. CatchupResultMapper then loads that row on its own.
            batchResult.put(contentId, new LinkedList<Channel>());
        }

        // One CredentialManager is shared by this batch's data supplier and every pager the batch
        // creates.
        final CredentialManager contentSource = new CredentialManager();

        // Loading IDs for all items, mapping to adapter items:
        return Observable.defer(new DataSupplier(contentSource, batch, this.startTime, 0))
                .withLatestFrom(Observable.defer(new CurrentTimeSupplier()),
                        new BatchResultCollector(batchResult, 2))
                .ignoreElements()
                .andThen(Observable.fromIterable(batchResult.entrySet()))
                .map(new CatchupResultMapper(0, this, contentSource))
                .toList()
                .toObservable();
    }
}
