/*
 * Builds an Observable of PlaybackSessionModel for one SessionRequest, picking a fetch chain by
 * the request's media type ordinal: a channel-based live chain, a vod chain or a recording chain.
 * The live chain either loads the program first and then its channel (catch-up), or zips the
 * channel with the program airing now, then may run one more flat-map step. A single TimingLogger
 * is shared by the callbacks of that chain to time each stage. The request's flags are read on
 * each call, so a caller sets catchupEnabled and the check-in-progress flag before calling
 * fetchSessionModel.
 */
package app.playback;

import android.util.TimingLogger;

import app.browse.CallbackDispatcher2;
import app.config.ResultMapper;
import app.content3.ResponseMapper2;
import app.dispatch.DispatchingCallback;
import app.dispatch.MultiTypeCallback;
import io.reactivex.rxjava3.core.Observable;
import app.dispatch4.TaskCallback;
import app.di2.AppComponent;
import app.lookup.RowMapper;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.ContentRefUtils;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;

public final class PlaybackSessionProvider {
    public final SessionRequest request;

    public PlaybackSessionProvider(SessionRequest sessionRequest) {
        this.request = sessionRequest;
    }

    public Observable<PlaybackSessionModel> fetchSessionModel() {
        Observable<PlaybackSessionModel> observable;
        SessionRequest sessionRequest = this.request;
        // An empty content id fails at once with a data error, before any repository or content
        // fetch starts.
        if (StringUtils.isEmpty(sessionRequest.contentId)) {
            return Observable.error(new SimpleException(ErrorType.DATA_ERROR));
        }
        MediaConstants.MEDIA_TYPE media_type = sessionRequest.mediaType;
        String str = sessionRequest.contentId;
        // Branches on the enum's declaration position, so reordering the MEDIA_TYPE constants
        // would change which chain each type takes; any ordinal above 2 ends in the default error.
        switch (media_type.ordinal()) {
            case 0:
                // One logger per live fetch: the splits added by the callbacks and the final dump
                // all report against it.
                TimingLogger timingLogger = new TimingLogger("LiveSessionModelFetch", "get live playback session model");
                if (sessionRequest.catchupEnabled) {
                    // With catch-up the content id names a program: it is loaded, SessionMapper
                    // kind 0 fetches its channel, and the TaskCallback selector combines each
                    // program with its channel into the emitted result.
                    observable = (StringUtils.isEmpty(str) ? Observable.error(new SimpleException(ErrorType.DATA_ERROR))
                            : ((AppComponent) AppManager.instance.component).getEpgRepository().loadProgram(str).map(new RowMapper(16)).toObservable())
                            .flatMap(new SessionMapper(this, 0), new TaskCallback(3, this, timingLogger)).doOnNext(new CallbackDispatcher2(timingLogger, 6));
                } else {
                    sessionRequest.getClass();
                    // Without catch-up the content id is a channel id, and the channel and the
                    // program on it now are fetched side by side.
                    Observable channelObservable = ContentRefUtils.fetchContentByRef(str, "channel", null, false, null).toObservable();
                    // getProgramAt is given seconds, so the millisecond clock is divided with
                    // truncation, e.g. 90_500 ms becomes 90.
                    long now = TimeUtils.currentTimeMillis();
                    Observable programObservable;
                    if (str == null) {
                        programObservable = Observable.error(new SimpleException(ErrorType.DATA_ERROR));
                    } else {
                        AppLogger.getInstance().debug("GreenDaoLookup", "PlaylistProvider get program data for channel id {}", str);
                        programObservable = ((AppComponent) AppManager.instance.component).getEpgRepository().getProgramAt(now / 1000L, str, false).map(new RowMapper(16)).toObservable();
                    }
                    // zip emits only once both sources have emitted, and an error from either one
                    // fails the whole chain.
                    observable = Observable.zip(channelObservable, programObservable, new TaskCallback(2, this, timingLogger));
                }
                // flattenEnabled starts true, so this step runs unless the caller turned it off
                // with setCheckInProgress(false).
                if (sessionRequest.flattenEnabled) {
                    observable = observable.flatMap(new app.dispatch4.ResultMapper(timingLogger, 2), new DispatchingCallback(timingLogger, 3));
                }
                // Each emitted model records the last split and dumps the logger
                // (TimingSplitConsumer kind 0).
                return observable.doOnNext(new TimingSplitConsumer(timingLogger, 0));
            case 1:
                // The vod item is mapped to a session model, then SessionMapper kind 1 may fetch
                // its series before the single result is emitted.
                io.reactivex.rxjava3.core.Single vodSingle = ContentRefUtils.fetchContentByRef(str, "vod", null, false, null).map(new ResultMapper(this, 2));
                SessionMapper sessionMapper = new SessionMapper(this, 1);
                return new SingleFlatMap<>(vodSingle, sessionMapper).toObservable();
            case 2:
                // The recording content goes to ResponseMapper2 kind 3, whose returned Observable
                // supplies the items emitted here.
                return ContentRefUtils.fetchContentByRef(str, "recording", null, false, null).toObservable().flatMap((io.reactivex.rxjava3.functions.Function) new ResponseMapper2(this, 3));
            default:
                return Observable.error(new IllegalArgumentException("Unknown media type " + media_type));
        }
    }

    /**
     * Defines parameters for requesting a new playback session.
     */
    public static final class SessionRequest {
        public final String contentId;
        public final MediaConstants.MEDIA_TYPE mediaType;
        /**
         * Off by default, so a fresh live request takes the zip path.
         */
        public boolean catchupEnabled;
        public boolean flattenEnabled = true;

        public SessionRequest(MediaConstants.MEDIA_TYPE mediaType, String contentId) {
            this.contentId = contentId;
            this.mediaType = mediaType;
            // id always equals contentId; both are final, so they cannot drift apart.
            this.id = contentId;
        }

        /** The requested content's id (contentId): a live request's channel (dispatch4.ResultMapper kind 3). */
        public final String id;

        /**
         * The extra live step ({@link #flattenEnabled}) under the name the TV playback header sets
         * it by: it fetches the catch-up/start-over details of the program in progress.
         */
        public boolean getCheckInProgress() {
            return flattenEnabled;
        }

        public void setCheckInProgress(boolean checkInProgress) {
            flattenEnabled = checkInProgress;
        }
    }
}
