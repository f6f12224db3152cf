/*
 * Loads program guide data in batches of time windows and publishes each window on a subject.
 * loadNextBatch marks the loader busy, shows the view's loading state and has the inner
 * WindowLoader run one reactive request pass on the IO scheduler. Each emitted window is counted
 * and pushed to windows. When a pass ends with fewer than six windows and more data remains,
 * another pass starts; otherwise the busy flag clears and loading is hidden. The loading flag
 * keeps a second batch from starting while one is in flight.
 */
package app.epg.programs;

import androidx.fragment.app.Fragment;
import io.reactivex.rxjava3.observers.DisposableObserver;

import app.config.ResultMapper;
import app.content3.ResponseMapper2;
import io.reactivex.rxjava3.core.Observable;
import app.loading.Loadable;
import app.media.ContentLoadTask;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.streamsession.SessionSearchMapper;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.epg.EpgChannelManager;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.epg.EpgStateHolder;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Calendar;
import java.util.Date;

public final class ProgramGuideLoader implements Loadable {
    public static final int INITIAL_FLAG = 0;
    /**
     * Set by loadNextBatch and cleared only when a batch finally completes or fails, so it stays
     * set across every repeat pass of one batch.
     */
    public boolean loading = false;
    public final EpgStateHolder epgRepository;
    public final Fragment view;
    public final EpgDmaManager dmaManager;
    public final WindowLoader loader;
    /**
     * As a PublishSubject it replays nothing, so an observer that subscribes after an emission
     * misses that window.
     */
    public final PublishSubject<TimeWindow> windows;
    /**
     * Guide start in epoch seconds (the constructor multiplies it by 1000 for the calendar); it
     * never changes and anchors the 259200-second span in hasMoreWindows.
     */
    public final long startTime;
    public final Date dayStart;
    public final Date dayEnd;
    public long cursor;

    public ProgramGuideLoader(EpgStateHolder epgRepository, ProgramLoaderView view, EpgDmaManager dmaManager, EpgChannelManager channelManager) {
        this.loader = new WindowLoader();
        this.epgRepository = epgRepository;
        this.windows = PublishSubject.create();
        this.startTime = TimeUtils.calculateStart(30, System.currentTimeMillis() / 1000L);
        this.cursor = this.startTime;
        Calendar calendar = TimeUtils.getCalendar(this.startTime * 1000);
        Date time = calendar.getTime();
        // dayStart is the midnight after startTime's day and dayEnd is one day later. For a 22:30
        // start on the 3rd, dayStart is 00:00 on the 4th and dayEnd is 00:00 on the 5th.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.dayStart = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        this.dayEnd = calendar.getTime();
        // The argument is typed ProgramLoaderView but stored as a Fragment, so it must be both;
        // loadNextBatch and the observer cast it back to ProgramLoaderView.
        this.view = (Fragment) view;
        this.dmaManager = dmaManager;
        AppLogger.get().info("a", "Start Time = " + TimeUtils.format("h:mm a", time));
    }

    /**
     * True while the cursor is less than 259200 seconds (72 hours) past startTime. Because ||
     * short-circuits, the search source is consulted only after that. For example, cursor =
     * startTime + 3600 returns true without touching the source.
     */
    public final boolean hasMoreWindows() {
        return this.cursor < this.startTime + 259200 || this.loader.source.source.hasMore();
    }

    public final void loadNextBatch() {
        boolean loading = this.loading;
        if (loading) {
            return;
        }
        // Reaching this point with no windows left throws, so callers must check hasMoreWindows
        // before asking for a batch.
        if (loading || !hasMoreWindows()) {
            throw new AssertionError("Requesting more Program data while busy or no additional data available");
        }
        WindowLoader windowLoader = this.loader;
        this.loading = true;
        // The count resets once per batch, not per pass, so it accumulates across the repeat
        // passes started by onComplete.
        windowLoader.windowCount = 0;
        ((ProgramLoaderView) this.view).showLoading();
        windowLoader.loadWindows();
    }

    public final class WindowLoader {
        public SearchSource source;
        public TimeWindow currentWindow;
        public int windowCount;

        /**
         * Reads the value from remote config. Any exception during the read falls back to 10800
         * and logs an error, so callers always get a value.
         */
        public static long getTimesliceSeconds() {
            int timesliceSeconds;
            try {
                timesliceSeconds = AppManager.dependencies.getConfig().getInt("filter_result_timeslice_v2");
            } catch (Exception e) {
                timesliceSeconds = 10800;
                AppLogger.get().error("a", "Error while fetching the filter_result_timeslice config");
            }
            return timesliceSeconds;
        }

        public WindowLoader() {
            super();
        }

        /** The guide this loader loads the windows of. */
        public final ProgramGuideLoader getOuter() {
            return ProgramGuideLoader.this;
        }

        public final void loadWindows() {
            WindowLoader windowLoader = this;
            // defer builds the source lazily on each pass, and toList gathers its items into one
            // list for the two flat-mapping stages and the final map. subscribeOn puts the
            // subscription on the IO scheduler, so loadWindows returns without blocking.
            Observable.defer(new ContentLoadTask(windowLoader, 5)).toList().toObservable().flatMap(new ResponseMapper2(windowLoader, 19)).flatMap(new SessionSearchMapper(windowLoader, 8)).map(new ResultMapper(windowLoader, 7)).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {

                @Override
                public final void onComplete() {
                    WindowLoader windowLoader = WindowLoader.this;
                    int i = windowLoader.windowCount;
                    ProgramGuideLoader loader = ProgramGuideLoader.this;
                    // Worked case: a first pass emits 4 windows (4 < 6) and more data remains, so
                    // a second pass runs; if that pass emits 3, the count reaches 7 and the batch
                    // ends. A pass that reaches 6 windows, or leaves no more windows, ends it at
                    // once.
                    if (i < 6 && loader.hasMoreWindows()) {
                        AppLogger.get().info("a", new StringBuilder("Only Emitted ").append(windowLoader.windowCount).append(" windows, continue with next request.").toString());
                        windowLoader.loadWindows();
                        return;
                    }
                    // This is cleared only on the final pass, so loadNextBatch keeps ignoring
                    // calls until the repeat passes are done.
                    loader.loading = false;
                    ((ProgramLoaderView) loader.view).hideLoading();
                }

                @Override
                public final void onError(Throwable th) {
                    ProgramGuideLoader.this.loading = false;
                    ((ProgramLoaderView) ProgramGuideLoader.this.view).hideLoading();
                    AppLogger.get().error("a", "ERROR WHILE LOADING PROGRAM BATCH! : " + th);
                }

                @Override
                public final void onNext(Object obj) {
                    TimeWindow timeWindow = (TimeWindow) obj;
                    AppLogger.get().info("a", "Emitted Window: " + timeWindow);
                    WindowLoader windowLoader = WindowLoader.this;
                    windowLoader.windowCount++;
                    ProgramGuideLoader.this.windows.onNext(timeWindow);
                }
            });
        }
    }

    public interface ProgramLoaderView {
        void hideLoading();

        void showLoading();
    }

    /**
     * Pairs a start time and search request with its own search-result data source, whose limit is
     * set to 100.
     */
    public final class SearchSource {
        public final long startTime;
        public final SearchRequest request;
        public final ContentDataSource<?> source;

        public SearchSource(long j, SearchRequest searchRequest) {
            super();
            this.startTime = j;
            this.request = searchRequest;
            this.source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.SEARCH_RESULT);
            this.source.setLimit(100);
        }
    }
}
