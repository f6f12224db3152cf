/*
 * Deferred work chosen by branch: branch 0 builds a catch-up query for a list of channel ids
 * around the hour of timestamp, and any other branch posts a heartbeat for a stream session.
 * Nothing is requested until get() runs, and each call casts the two untyped arguments for its
 * branch and builds a new observable.
 */
package app.dispatch4;

import com.symerex.client.connect.core.datasources.CatchupRequest;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Supplier;
import app.media3.PlaybackParams;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.streamsession.StreamSession;

import java.util.ArrayList;
import java.util.List;

public final class DataSupplier implements Supplier {

    public final Object first;

    public final Object second;

    public final long timestamp;
    public final int branch;

    public DataSupplier(Object first, Object second, long timestamp, int branch) {
        this.branch = branch;
        this.first = first;
        this.second = second;
        this.timestamp = timestamp;
    }

    @Override
    public final Object get() {
        switch (branch) {
            case 0: {
                CatchupSourceHolder catchupSourceHolder = (CatchupSourceHolder) this.first;
                ContentDataSource<CatchupRequest> dataSource = (ContentDataSource<CatchupRequest>) catchupSourceHolder.source;
                dataSource.reset();
                List<String> channelIds = (List<String>) this.second;
                // The ids are copied, so the request does not hold the caller's list.
                ArrayList<String> ids = new ArrayList<>(channelIds.size());
                ids.addAll(channelIds);
                Observable<ContentData> contentDataObservable2;
                if (ids.isEmpty()) {
                    // With no channels nothing is queried, and the stream completes at once.
                    contentDataObservable2 = Observable.empty();
                } else {
                    long hour = timestamp;
                    // Worked example: a timestamp of 100000 gives startTime 97200, which is 100000
                    // minus 2800. The window starts at 57600 and, with the 12-hour duration, ends
                    // at 100800, one hour after the current hour begins.
                    long startTime = hour - hour % 3600;
                    // 12-hour window starting 11 hours before the current hour.
                    long windowStart = startTime + -39600L;
                    CatchupRequest request = new CatchupRequest();
                    request.channelIds.addAll(ids);
                    request.startTime = windowStart;
                    request.duration = 43200L;
                    long currentTime = TimeUtils.nowSeconds();
                    // Each time the query completes, the ResultMapper branch 0 handler
                    // re-subscribes to it for as long as RepeatCondition allows. The filter then
                    // keeps programs that start inside the same window and whose suspension is
                    // zero or not before currentTime.
                    contentDataObservable2 = dataSource.query(request)
                            .repeatWhen(new ResultMapper(catchupSourceHolder, 0))
                            .subscribeOn(Schedulers.io())
                            .filter(new AirTimeFilter(windowStart, startTime + 3600L, currentTime));
                }
                return contentDataObservable2;
            }
            default: {
                long startTime = timestamp;
                StreamSession streamSession = (StreamSession) this.first;
                PlaybackParams params = (PlaybackParams) this.second;
                // A failed heartbeat is handed to CatchupResultMapper(1, ...), which picks the
                // observable that replaces it.
                return streamSession.postStreamAction("heartbeat", params, startTime).onErrorResumeNext(new CatchupResultMapper(1, streamSession, params));
            }
        }
    }
}
