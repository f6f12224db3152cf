/*
 * Wraps another ProgramDataSource so that viewport requests reach it only after they stop arriving
 * for THRESHOLD_MS. addBatch drops viewports with no channel ids and pushes the rest into a
 * PublishSubject. The debounced subscription set up in the constructor forwards only the last
 * viewport of each burst to the wrapped source's addBatch, and hands errors to
 * ViewportErrorHandler. clearCache empties the listener holder's target before delegating, while
 * getPrograms and subscribeListener always throw.
 */
package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This program data source adapter queues viewport requests in an Rx PublishSubject and
 * debounces them before they are handled.
 */
public class DebouncedDataSource implements ProgramDataSource {

    /**
     * Quiet period for the debounce: viewports pushed at 0, 40 and 90 ms lead to one forward, of
     * the 90 ms viewport, at about 190 ms.
     */
    private static final long THRESHOLD_MS = 100L;

    public final ProgramDataSource source;
    public final AppLogger log;
    public final PublishSubject<ViewportInfo> updateSubject;
    public final ViewportListenerHolder listenerHolder;
    public final EpgTimeRange timeline;
    public final EpgDmaManager dmaManager;

    /** Reference to the most recently loaded program data. */
    public LinkedList<ChannelInfo> programBuffer;

    /* default */ static final String VIEWPORT_TAG = "EPG_Viewport";

    public DebouncedDataSource(EpgTimeRange timeRange, ProgramDataSource dataSource, EpgDmaManager dmaMgr) {

        this.log = AppLogger.getInstance();
        this.listenerHolder = new ViewportListenerHolder();
        this.timeline = timeRange;
        this.source = dataSource;
        this.dmaManager = dmaMgr;

        this.updateSubject = PublishSubject.create();
        // After an error reaches ViewportErrorHandler the subscription ends, so later viewports
        // pushed into the subject are no longer forwarded.
        this.updateSubject.debounce(THRESHOLD_MS, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .subscribe(viewport -> this.source.addBatch(viewport), new ViewportErrorHandler(this));
    }

    @Override
    public final io.reactivex.rxjava3.core.Observable<List<Channel>> getPrograms() {
        throw new UnsupportedOperationException("Method intentionally left unimplemented");
    }

    @Override
    public final void clearCache() {

        // With the target gone, DiffUpdateTask instances sharing this holder still trim
        // programBuffer but skip all adapter notifications.
        this.listenerHolder.target = null;
        this.source.clearCache();
    }

    @Override
    public final void addBatch(ViewportInfo viewport) {

        // Empty viewports are dropped here, so they neither reach the source nor restart the
        // debounce timer.
        if (StringUtils.isNotEmpty(viewport.channelIds)) {
            this.updateSubject.onNext(viewport);
        }
    }

    @Override
    public final void subscribeListener(DiffLoadListener listener) {
        throw new UnsupportedOperationException("You should not call this method! Use the subscribeForPrograms(DiffLoadListener listener) instead!");
    }

    public final class ViewportListenerHolder implements ProgramDataSource.DiffLoadListener {
        /**
         * Session whose value DiffUpdateTask casts to EpgFragment; null means there are no rows to
         * notify.
         */
        public SessionState target;

        /** The enclosing data source. */
        final DebouncedDataSource outer = DebouncedDataSource.this;
    }
}
