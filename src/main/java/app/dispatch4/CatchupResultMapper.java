/*
 * Behavior is chosen by type. Type 0 turns one batch entry, which maps a channel id to its loaded
 * programs, into a CatchupProgramItem with its own adapter and CatchupPager. It also starts a
 * first page load when the entry brought no programs. Any other type turns a playback error either
 * into a retried "play" stream action or into Single.error. The meaning of target and extra
 * depends on type.
 */
package app.dispatch4;

import io.reactivex.rxjava3.core.Single;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PresenterSelector;

import com.symerex.client.connect.core.epg.Channel;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.functions.Function;

import app.media3.PlaybackParams;
import app.actions.CompletionAction;
import app.streamsession.StreamSession;

import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

/**
 * Wraps a catchup result in an adapter, populated with an initial catchup source,
 * or maps a playback error to a retry.
 */
@SuppressWarnings({"unchecked", "ReactiveStreamsUnusedPublisher"})
public final class CatchupResultMapper implements Function {
    // For type 0, target is a CatchupLoader and extra a CredentialManager. For any other type,
    // target is a StreamSession and extra the PlaybackParams of the request.
    public final int type;
    public final Object target;
    public final Object extra;

    public CatchupResultMapper(int type, Object target, Object extra) {
        this.type = type;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final Object apply(Object v) {
        switch (type) {
            case 0: {
                Map.Entry<String, List<Channel>> entry = (Map.Entry<String, List<Channel>>) v;
                CatchupLoader loader = (CatchupLoader) target;

                PresenterSelector selector = loader.selector;
                ArrayObjectAdapter adapter = new ArrayObjectAdapter(selector);
                // The adapter uses the loader's presenter selector and is seeded with the entry's
                // programs in order.
                adapter.addAll(0, entry.getValue());

                // Entry keys come from catchupPrograms' key set in CatchupLoader.nextBatch, so
                // this lookup finds the channel.
                Channel progressLocator = (Channel) loader.catchupPrograms.get(entry.getKey());
                String channelId = progressLocator.channelId;
                CredentialManager contentSource = (CredentialManager) extra;

                EpgGuideFragment.SelectionState config = loader.owner;
                Context context = loader.context;
                long timeNow = loader.startTime;

                // The loader's startTime becomes the pager's timeNow, which is the reference for
                // the pager's week-old check.
                CatchupPager pager = new CatchupPager(context, channelId, adapter, contentSource, timeNow, config);

                // isFirst is true only when the entry's list was empty. In that case the load is
                // started on the io scheduler and not awaited; failures are logged by Handlers
                // type 0. The item is returned at once either way.
                boolean isFirst = adapter.size() == 0;
                if (isFirst) {
                    Completable completable = pager.loadNextPage().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
                    CompletionAction action = new CompletionAction(1);
                    completable.subscribe(action, new Handlers(0));
                }
                long size = progressLocator.startTime;
                return new CatchupProgramItem(progressLocator, (int) size, pager);
            }
            default: {
                Throwable error = (Throwable) v;
                StreamSession session = (StreamSession) target;
                if (error instanceof HttpException) {
                    HttpException httpError = (HttpException) error;
                    // Only 4xx responses are retried with "play", and only when the session has a
                    // active media. 5xx and non-HTTP errors go to Single.error.
                    if (400 <= httpError.code() && httpError.code() < 500 && session.activeMedia != null) {
                        PlaybackParams request = (PlaybackParams) this.extra;
                        // The retry reuses the original request and its offset.
                        return session.postStreamAction("play", request, request.getOffset());
                    }
                }
                return Single.error(error);
            }
        }
    }
}
