/*
 * A single RxJava Function whose kind selects one of seven mappings; owner and argument are cast
 * to the types that kind expects, so a mismatch throws ClassCastException when apply runs. Kind 0
 * supports PlaybackChain.toCompletable, and the other kinds turn search, shared-ref and playback
 * results into the next stage. Any kind above 5 takes the default case.
 */
package app.content2;

import android.net.Uri;

import app.content3.ResponseMapper2;
import app.data.ContentRepository;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import app.drm.PlaybackCheck;
import io.reactivex.rxjava3.functions.Function;
import app.playback5.DispatchRunnable;
import app.playback5.PlaybackHelper;
import app.player2.ContentProgress;

import com.symerex.client.connect.core.media.authorization.PlaybackException;
import com.symerex.client.connect.core.ondemand.OnDemandApi;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.util.Result2;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchResponse;
import com.symerex.client.rest.data.sharedref.SharedRef;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty;
import io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class CaseMapper
        implements
            Function {

    public final int kind;
    public final Object owner;
    public final Object argument;

    public CaseMapper(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final Object apply(Object arg) {
        switch (kind) {
            // arg is the check's availability flag, and true completes at once. When it is false,
            // the chain's autoPlay (read now, not when the stage was built) and the check's
            // isBlocking decide the outcome: if both are true, checkAndResolve runs; otherwise the
            // stage fails with a PlaybackException of the check's type.
            case 0: {
                if (((Boolean) arg).booleanValue()) {
                    return CompletableEmpty.INSTANCE;
                }
                PlaybackChain chain = (PlaybackChain) owner;
                PlaybackCheck verification = (PlaybackCheck) argument;
                if (!chain.autoPlay || !verification.isBlocking()) {
                    return Completable.error(new PlaybackException(verification.getType()));
                }
                return verification.checkAndResolve().flatMapCompletable(new CheckMapper(verification, 0));
            }
            // A null Result2 fails the stage; any other result starts playback preparation for the
            // ContentProgress given as argument.
            case 1: {
                Result2 result = (Result2) arg;
                PlaybackHelper builder = (PlaybackHelper) owner;
                if (result == null) {
                    return Completable.error(new RuntimeException("Current channel has restricted content."));
                }
                return builder.prepareStart((ContentProgress) argument);
            }
            // The owner's playerHost must be a TvControllerFragment. Its pendingFlag is cleared as
            // soon as this mapping runs, while the DispatchRunnable runs only when the returned
            // Completable is subscribed.
            case 2: {
                Boolean flag = (Boolean) arg;
                PlaybackHelper tracker = (PlaybackHelper) owner;
                TvControllerFragment fragment = (TvControllerFragment) tracker.playerHost;
                fragment.pendingFlag = false;
                DispatchRunnable action = new DispatchRunnable(tracker, flag, (Uri) argument, 0);
                return new CompletableFromAction(action);
            }
            // Emits the first shared ref. A response with no items throws, and RxJava turns that
            // into an error on the stream.
            case 3: {
                SharedRefDetailsResponse response = (SharedRefDetailsResponse) arg;
                if (!StringUtils.hasItems(response.shared_refs)) {
                    String refId = (String) owner;
                    String refType = (String) argument;
                    throw new IllegalStateException("Could not load content for refId = " + refId + "refType" + refType);
                }
                return (SharedRef) response.shared_refs.get(0);
            }
            case 4: {
                List response = (List) arg;
                ArrayList ids = (ArrayList) argument;
                ContentRepository repository = (ContentRepository) owner;
                return repository.fetch(ids);
            }
            // Maps each hit in the argument's response with a ResponseMapper2 over the accumulated
            // content, then emits all the results together as one list.
            case 5: {
                LinkedList allContent = (LinkedList) arg;
                return Observable.fromIterable(((SearchDetailsResponse) argument).hits)
                        .map(new ResponseMapper2(allContent, 18))
                        .toList()
                        .toObservable();
            }
            // Kind 6 and above land here and pass the search response and the request to
            // OnDemandApi.mapSearchResults.
            default: {
                SearchResponse response = (SearchResponse) arg;
                OnDemandApi builder = (OnDemandApi) owner;
                return builder.mapSearchResults((SearchRequest) argument, response);
            }
        }
    }
}
